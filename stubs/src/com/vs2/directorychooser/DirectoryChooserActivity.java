// Stand-in for the app's directory chooser package, which no registry serves: the served chooser
// library (net.rdrei.android.dirchooser) does the work; this turns the "directory_name" extra
// that the fragments send into the config that the library wants. The library answers
// RESULT_CODE_DIR_SELECTED with the chosen folder in RESULT_SELECTED_DIR.
package com.vs2.directorychooser;

import android.os.Bundle;

import net.rdrei.android.dirchooser.DirectoryChooserConfig;

public class DirectoryChooserActivity extends
		net.rdrei.android.dirchooser.DirectoryChooserActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra(EXTRA_CONFIG, DirectoryChooserConfig.builder()
				.newDirectoryName(getIntent().getStringExtra("directory_name"))
				.build());
		super.onCreate(savedInstanceState);
	}
}

package com.renviro.View;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;

import com.renviro.R;
import com.renviro.View.pdf.DownloadFile;

import java.io.File;

/**
 * Base of the home screen: network state, the drawer menu and file downloads.
 */
public abstract class BaseActivity extends AppCompatActivity {

	/** Whether a network is connected; kept current by startUpServices. */
	protected boolean networkConnect;
	private ConnectivityManager.NetworkCallback networkCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NetworkInfo network = getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
		networkConnect = network != null && network.isConnected();
	}

	/**
	 * Builds the drawer on the layout's drawer_layout, opened from the toolbar; its items open
	 * feedback, poster voting and the logout question.
	 */
	protected void setupDrawerMenu(Toolbar toolbar) {
		final DrawerLayout drawer = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.open_menu, R.string.close_menu);
		drawer.addDrawerListener(toggle);
		toggle.syncState();
		ListView list = findViewById(R.id.drawer_list);
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new String[] {
				getString(R.string.feedback), getString(R.string.poster_voting), getString(R.string.action_logout)}));
		list.setOnItemClickListener((parent, view, position, id) -> {
			drawer.closeDrawers();
			if (position == 0)
				showFeedback();
			else if (position == 1)
				showVoting();
			else
				logoutAlert();
		});
	}

	/** Keeps networkConnect current while the screen lives, and warns when the network is lost. */
	protected void startUpServices() {
		networkCallback = new ConnectivityManager.NetworkCallback() {
			@Override
			public void onAvailable(Network network) {
				networkConnect = true;
			}

			@Override
			public void onLost(Network network) {
				networkConnect = false;
				runOnUiThread(() -> noNetworkConnected());
			}
		};
		getSystemService(ConnectivityManager.class).registerDefaultNetworkCallback(networkCallback);
	}

	@Override
	protected void onDestroy() {
		if (networkCallback != null)
			getSystemService(ConnectivityManager.class).unregisterNetworkCallback(networkCallback);
		super.onDestroy();
	}

	/**
	 * Downloads url into the pdfs folder as fileName, or reuses the file already there, and opens
	 * it in a PDF viewer.
	 */
	public void downloadFile(String url, String fileName, boolean showProgress) {
		final ProgressDialog progress = showProgress ? ProgressDialog.show(this, null, "Downloading…", true) : null;
		new DownloadFile(new DownloadFile.Callback() {
			@Override
			public void downloadComplete(String pdfPath) {
				runOnUiThread(() -> {
					if (progress != null)
						progress.dismiss();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(FileProvider.getUriForFile(BaseActivity.this,
							getPackageName() + ".fileprovider", new File(pdfPath)), "application/pdf");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(intent);
				});
			}

			@Override
			public void downloadError() {
				runOnUiThread(() -> {
					if (progress != null)
						progress.dismiss();
					Toast.makeText(BaseActivity.this, "The file could not be downloaded.", Toast.LENGTH_LONG).show();
				});
			}
		}, url, fileName, "pdfs").execute();
	}

	public abstract void noNetworkConnected();

	public abstract void logout();

	public abstract void logoutAlert();

	protected abstract void showVoting();

	protected abstract void showFeedback();
}

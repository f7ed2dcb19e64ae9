/*
 * Builds the landing screen's grid of feature tiles and routes each tap to another screen, a
 * dialog or a network call. onCreate opens the database, binds a GridView to the shared menuItems
 * list through GridAdapter, and starts a background data-version check. Each onResume then
 * rebuilds that list from Config and CommonPlist flags and from the login state. Each tile is a
 * GridMenuItem view that carries its own callback, so the grid's click listener only looks up the
 * tapped item and delegates to it. The voting and feedback dialogs post the association id,
 * conference id and API key from Config to endpoints under CommonPlist.apiUrl. Logout clears the
 * stored credentials and the schedule, then rebuilds the grid.
 */
package com.renviro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renviro.Database.DataBaseManager;
import com.renviro.Http.HttpModel;
import com.renviro.Util.CommonPlist;
import com.renviro.Util.CommonUtils;
import com.renviro.Util.Config;
import com.renviro.Util.PreferenceStore;
import com.renviro.Util.Schedule;
import com.renviro.View.Affiliates;
import com.renviro.View.BaseActivity;
import com.renviro.View.EPosters;
import com.renviro.View.GeneralInfo;
import com.renviro.View.HappeningNow;
import com.renviro.View.MySchedule;
import com.renviro.View.Notes;
import com.renviro.View.Notifications;
import com.renviro.View.ProgramsActivity;
import com.renviro.View.ScheduleList;
import com.renviro.View.Search;
import com.renviro.View.TravelAwardees;
import com.renviro.View.WebViewer;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Relies on inherited members not declared here, including networkConnect, setupDrawerMenu,
 * startUpServices and downloadFile.
 */
public class LandingPageActivity extends BaseActivity {

	/**
	 * Assigned and opened in initializeDatabase during onCreate.
	 */
	DataBaseManager dataBaseManager;
	/**
	 * Backing list for the grid adapter. loadMenuItems clears and refills this same list object,
	 * so the adapter created in onCreate keeps seeing it. The click listener indexes it by
	 * position, so the grid shows tiles in this list's order.
	 */
	List<GridMenuItem> menuItems;
	GridView gridView;
	Config config;
	CommonPlist commonPlist;
	ProgressDialog dialog;
	Toolbar actionBar;
	
	
	private interface GridMenuCallback {
		public void onClick(GridMenuItem item);
	}
	
	/**
	 * A tile that is itself the grid cell. The constructor inflates view_gridmenuitem into this
	 * LinearLayout, and the adapter hands out the instance directly. Tiles are therefore rebuilt
	 * on each loadMenuItems call, not on each row bind.
	 */
	private class GridMenuItem extends LinearLayout {
		
		private String text;
		private GridMenuCallback callback;
		
		
		public GridMenuItem(Context context, String text, int icon, GridMenuCallback callback) {
			super(context);
			this.text = text;
			this.callback = callback;
			
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.view_gridmenuitem, this);
			
			TextView textView = findViewById(R.id.label);
			// Only the displayed label is upper-cased. getText still returns the text as passed
			// in, and that text is what callbacks send as the "title" extra.
			textView.setText(text.toUpperCase());
			ImageView imageView = findViewById(R.id.imageView);
			imageView.setImageResource(icon);
		}
		
		public String getText() {
			return text;
		}
		
		public GridMenuCallback getCallback() {
			return callback;
		}
	}

	/**
	 * Thin adapter over menuItems whose elements are already views, so it does no inflation or
	 * binding of its own.
	 */
	private class GridAdapter extends ArrayAdapter<GridMenuItem> {
		
		public GridAdapter(Context context, List<GridMenuItem> items) {
			// Resource id 0 is passed because getView never asks the base class to inflate a
			// layout.
			super(context, 0, items);
		}
		
		
		/**
		 * Reads the outer menuItems field, which is the same list this adapter was constructed
		 * with in onCreate.
		 */
		public int getSize()
		{
			return menuItems.size();
		}
		
		/**
		 * Ignores convertView and returns the tile itself. Each tile owns its label, icon and
		 * callback, so a recycled view cannot stand in for a different position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			return getItem(position);
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.activity_landing_page);
        actionBar = findViewById(R.id.toolbar);
        actionBar.setTitle("Classic View");
        // The toolbar is installed as the action bar before the inherited drawer setup receives
        // it.
        setSupportActionBar(actionBar);
        setupDrawerMenu(actionBar);
        // Only shows a toast when offline; the screen still loads.
        noNetworkConnected();
        // A SQLException here is rethrown, which aborts onCreate.
        initializeDatabase();

        config = Config.getInstance(this);
        commonPlist = CommonPlist.getInstance(this);

        gridView = findViewById(R.id.gridView);
        // Starts empty; the grid is first filled by loadMenuItems in onResume, which runs after
        // onCreate.
        menuItems = new ArrayList<GridMenuItem>();
        
        gridView.setAdapter(new GridAdapter(this, menuItems));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	 // Position maps straight into menuItems because the adapter wraps that same list.
            	 GridMenuItem item = menuItems.get(position);
            	 item.getCallback().onClick(item);
            }
		});
        
        //check for updates
        checkForUpdates(null);
        
        // Runs as soon as the update thread has been started, without waiting for the version
        // check to finish.
        startUpServices();

    }

	/**
	 * Builds every tile each time it is called, 19 in all, then adds only those allowed by the
	 * flags. With every show flag false, empty map, Facebook and Twitter URLs, and no login, the
	 * grid holds 7 tiles: schedule, search, happening now, my schedule, info, notes and
	 * notifications. With everything enabled and a user logged in, it holds all 19.
	 */
	public void loadMenuItems() {

		final GridMenuItem schedule = new GridMenuItem(this, getString(R.string.schedule), R.mipmap.schedule, new GridMenuCallback() {
			@Override
			public void onClick(GridMenuItem item) {
				// Most tiles pass their label as the "title" extra and call slideRight after
				// starting the screen.
				Intent programsIntent=new Intent(LandingPageActivity.this,ProgramsActivity.class);
				programsIntent.putExtra("title", item.getText());
				startActivity(programsIntent);
				slideRight();
			}
		});
		
		final GridMenuItem search = new GridMenuItem(this, getString(R.string.search), R.mipmap.search, new GridMenuCallback() {
			@Override
			public void onClick(GridMenuItem item) {
				Intent searchIntent=new Intent(getBaseContext(),Search.class);
				searchIntent.putExtra("title", item.getText());
				startActivity(searchIntent);
				slideRight();
			}
		});
		
		final GridMenuItem onNow = new GridMenuItem(this, getString(R.string.happening_now), R.mipmap.on_now, new GridMenuCallback() {
			@Override
			public void onClick(GridMenuItem item) {
				Intent happeningNow = new Intent(LandingPageActivity.this,HappeningNow.class);
				happeningNow.putExtra("title", item.getText());
				startActivity(happeningNow);
				slideRight();		
			}
		});
		
		final GridMenuItem attendees = new GridMenuItem(this, getString(R.string.attendees), R.mipmap.attendees, new GridMenuCallback() {
			@Override
			public void onClick(GridMenuItem item) {
				Intent affiliatesIntent = new Intent(LandingPageActivity.this,Affiliates.class);
				// The attendees and speakers tiles both open Affiliates with flag set to true and
				// differ only in the title they pass.
				affiliatesIntent.putExtra("flag", true);
				affiliatesIntent.putExtra("title",item.getText());
				startActivity(affiliatesIntent);
				slideRight();
			}
		});
		
		final GridMenuItem travel = new GridMenuItem(this, getString(R.string.travel), R.mipmap.travel, new GridMenuCallback() {
			@Override
			public void onClick(GridMenuItem item) {
				Intent travelAwardees = new Intent(LandingPageActivity.this,TravelAwardees.class);
				travelAwardees.putExtra("title",item.getText());
				startActivity(travelAwardees);
				slideRight();
			}
		});
		
		final GridMenuItem mySchedule = new GridMenuItem(this, getString(R.string.my_schedule), R.mipmap.star_selected, new GridMenuCallback() {
			@Override
			public void onClick(GridMenuItem item) {
				Intent mySchedule = new Intent(LandingPageActivity.this,MySchedule.class);
				mySchedule.putExtra("title",item.getText());
				startActivity(mySchedule);
				slideRight();
			}
		});
		
		final GridMenuItem speakers = new GridMenuItem(this, getString(R.string.speakers), R.mipmap.speakers, new GridMenuCallback() {
			@Override
			public void onClick(GridMenuItem item) {
				Intent affiliatesIntent = new Intent(LandingPageActivity.this,Affiliates.class);
				affiliatesIntent.putExtra("flag",true);
				affiliatesIntent.putExtra("title",item.getText());
				startActivity(affiliatesIntent);
				slideRight();
			}
		});
		
		final GridMenuItem networking = new GridMenuItem(this, getString(R.string.network), R.mipmap.connections, new GridMenuCallback() {
			@Override
			public void onClick(GridMenuItem item) {
				// The networking and posters tiles both open ScheduleList and differ only in their
				// title.
				Intent connections = new Intent(LandingPageActivity.this, ScheduleList.class);
				connections.putExtra("title",item.getText());
				startActivity(connections);
				slideRight();
			}
		});
		
		final GridMenuItem posters = new GridMenuItem(this, getString(R.string.posters), R.mipmap.poster, new GridMenuCallback() {
			@Override
			public void onClick(GridMenuItem item) {
				Intent i = new Intent(LandingPageActivity.this, ScheduleList.class);
				i.putExtra("title",item.getText());
				startActivity(i);
				slideRight();
			}
		});

        final GridMenuItem notes = new GridMenuItem(this, getString(R.string.notes), R.mipmap.notes, new GridMenuCallback() {
            @Override
            public void onClick(GridMenuItem item) {
                Intent notes = new Intent(LandingPageActivity.this,Notes.class);
                notes.putExtra("title",item.getText());
                startActivity(notes);
                slideRight();
            }
        });
		
		final GridMenuItem notifications = new GridMenuItem(this, getString(R.string.notifications), R.mipmap.warning, new GridMenuCallback() {
			@Override
			public void onClick(GridMenuItem item) {
				Intent notifications = new Intent(LandingPageActivity.this,Notifications.class);
				notifications.putExtra("title",item.getText());
				startActivity(notifications);
				slideRight();
			}
		});
		
		final GridMenuItem info = new GridMenuItem(this, getString(R.string.info), R.mipmap.info, new GridMenuCallback() {
			@Override
			public void onClick(GridMenuItem item) {
				Intent info = new Intent(LandingPageActivity.this,GeneralInfo.class);
				info.putExtra("title",item.getText());
				startActivity(info);
				slideRight();
			}
		});
		
		final GridMenuItem maps = new GridMenuItem(this, getString(R.string.maps), R.mipmap.map, new GridMenuCallback() {
			@Override
			public void onClick(GridMenuItem item) {
				// Reads the inherited connectivity flag at tap time, so the check reflects the
				// state when the tile is tapped, not when the grid was built.
				if (networkConnect) {
					// Builds a query string that adds assoc_id and conf_id from Config to the map
					// endpoint.
					String url = commonPlist.apiUrl + commonPlist.mapUrl + "?assoc_id=" + Config.getInstance(LandingPageActivity.this).assocId
							+ "&conf_id=" + Config.getInstance(LandingPageActivity.this).confId;
					// The file name is the decimal absolute value of the label's hashCode, so the
					// same label always maps to the same name. For example, a hashCode of -12345
					// gives "12345".
					String filename = "" + Math.abs(item.getText().hashCode());
					downloadFile(url, filename, true);
				}
				else {
					noNetworkConnected();
				}
			}
		});
		
		final GridMenuItem eposters = new GridMenuItem(this, getString(R.string.eposters), R.mipmap.poster, new GridMenuCallback() {
			@Override
			public void onClick(GridMenuItem item) {
				Intent i = new Intent(LandingPageActivity.this, EPosters.class);
				i.putExtra("title",item.getText());
				startActivity(i);
				slideRight();
			}
		});
		
		final GridMenuItem facebook = new GridMenuItem(this, getString(R.string.facebook), R.mipmap.facebook, new GridMenuCallback() {
			@Override
			public void onClick(GridMenuItem item) {
				if (networkConnect) {
					Intent i = new Intent(LandingPageActivity.this, WebViewer.class);
					// These web tiles pass a fixed title instead of the tile label, and they do
					// not call slideRight.
					i.putExtra("title", "Facebook");
					i.putExtra("url", config.facebook_url);
					startActivity(i);
				}
				else {
					noNetworkConnected();
				}
			}
		});
		
		final GridMenuItem voting = new GridMenuItem(this, getString(R.string.poster_voting), R.mipmap.vote, new GridMenuCallback() {
			@Override
			public void onClick(GridMenuItem item) {
				showVoting();
			}
		});
		
		final GridMenuItem twitter = new GridMenuItem(this, getString(R.string.twitter), R.mipmap.twitter, new GridMenuCallback() {
			@Override
			public void onClick(GridMenuItem item) {
				if (networkConnect) {
					Intent i = new Intent(LandingPageActivity.this, WebViewer.class);
					i.putExtra("title", "Twitter");
					i.putExtra("url", config.twitter_url);
					startActivity(i);
				}
				else {
					noNetworkConnected();
				}
			}
		});
		
		final GridMenuItem feedback = new GridMenuItem(this, getString(R.string.feedback), R.mipmap.chat, new GridMenuCallback() {
			@Override
			public void onClick(GridMenuItem item) {
				showFeedback();
			}
		});
		
		final GridMenuItem logout = new GridMenuItem(this, getString(R.string.action_logout), R.mipmap.logout, new GridMenuCallback() {
			@Override
			public void onClick(GridMenuItem item) {
				logout();
			}
		});

		
		// Clearing is required because both onResume and logout call this method; without it,
		// tiles would be appended again on each call.
		menuItems.clear();
		menuItems.add(schedule);
		menuItems.add(search);
		menuItems.add(onNow);
		menuItems.add(mySchedule);

		// Order is fixed: core tiles first, then optional program tiles, info, maps, notes,
		// notifications, social links, feedback, voting and logout last.
		if(config.show_posters)
			menuItems.add(posters);

		if(config.show_travel_awardees)
			menuItems.add(travel);

		if(config.show_attendees)
			menuItems.add(attendees);

		if(config.show_speakers)
			menuItems.add(speakers);

		if(config.show_networking)
			menuItems.add(networking);

		if(config.show_eposters)
			menuItems.add(eposters);

		menuItems.add(info);

		// The maps tile appears only when CommonPlist has a non-null, non-empty mapUrl.
		if(commonPlist.mapUrl != null && !commonPlist.mapUrl.isEmpty())
			menuItems.add(maps);

		menuItems.add(notes);
		menuItems.add(notifications);

		if(config.facebook_url != null && !config.facebook_url.isEmpty())
			menuItems.add(facebook);

		if(config.twitter_url != null && !config.twitter_url.isEmpty())
			menuItems.add(twitter);
		
		if(config.show_feedback)
			menuItems.add(feedback);

		if(config.show_voting)
			menuItems.add(voting);

		// The logout tile appears only for a logged-in user. After the list is built,
		// notifyDataSetChanged redraws the grid from it.
		if (CommonUtils.isLoggedIn(this)) {
			menuItems.add(logout);
		}
		((GridAdapter)gridView.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Blanks the stored email, password and names, sets the affiliate id to -1, and clears the
	 * Schedule singleton. It then rebuilds the grid, which drops the logout tile whenever
	 * CommonUtils.isLoggedIn now returns false.
	 */
	@Override
	public void logout() {
		PreferenceStore.saveEmail(this, "");
		PreferenceStore.savePassword(this, "");
		PreferenceStore.saveFirstName(this, "");
		PreferenceStore.saveLastName(this, "");
		PreferenceStore.saveAffId(this, -1);

		Schedule.getInstance(this).clear();

		Toast.makeText(this, "Logout Successful", Toast.LENGTH_SHORT).show();
		loadMenuItems();
	}

	/**
	 * Asks for confirmation before logging out. Back presses and outside touches cannot dismiss
	 * the dialog, so the user has to choose Yes or No.
	 */
	public void logoutAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Logout");
		builder.setIcon(R.mipmap.ic_action_logout);
		builder.setMessage("Are you sure you want to log out?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				logout();
			}
		});
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.setCanceledOnTouchOutside(false);
		alert.show();
	}
    
    @Override
	public void noNetworkConnected()
	{
    	if(!networkConnect)
    	{
    		Toast.makeText(this,"No! Internet Connection",Toast.LENGTH_SHORT).show();
    	}
	}
    
 /**
  * createDataBase must run before openDataBase. An open failure prints its stack trace and is
  * rethrown to the caller.
  */
 public void initializeDatabase(){
    	
       dataBaseManager = new DataBaseManager(getApplicationContext());
       dataBaseManager.createDataBase();
        try{
      	dataBaseManager.openDataBase();
        }catch(SQLException sqle){
      	
      	sqle.printStackTrace();
      	throw sqle;
        }
       
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override 
    protected void onResume() {
      super.onResume();
      // Rebuilding on every resume picks up login or config changes made on other screens.
      loadMenuItems();
    } 
    
    @Override 
    protected void onStart() {
      super.onStart();
    } 

    
    /**
     * Makes a blocking HTTP request, so it must run off the main thread. It returns the server's
     * "version" integer, or -1 when there is no response or the body cannot be parsed.
     */
    private int getDataVersion() {
    
    
    	HttpModel httpModel = new HttpModel();
    	
    	Config config = Config.getInstance(this);
    	List<NameValuePair> params = new ArrayList<NameValuePair>(3);
    	params.add(new BasicNameValuePair("assoc_id", config.assocId));
    	params.add(new BasicNameValuePair("conf_id", config.confId));
    	params.add(new BasicNameValuePair("api_key", config.apiKey));
    	
		CommonPlist commonPlist = CommonPlist.getInstance(this);
    	// Requests the version endpoint with the assoc_id, conf_id and api_key parameters.
    	String result = httpModel.getRequest(commonPlist.apiUrl + commonPlist.version, 1, params);
    	if(result!=null){
    		Log.d("Response: ", result);
                            result.replace("'", "''");

			try
			{
				// Expects a JSON object with an integer "version" field. For example, {"version":
				// 12} returns 12; a missing field throws and falls through to -1.
				JSONObject obj = new JSONObject(result);
				return obj.getInt("version");
			}
			catch (Exception exc)
			{
				exc.printStackTrace();
			}
    	}
    	return -1;
    }

    /**
     * Runs getDataVersion off the main thread. A version newer than the one stored on the device is
     * stored and announced; progress, when given, is dismissed at the end.
     */
    public void checkForUpdates(final ProgressDialog progress) {
    	// The network call runs on this worker thread and the result is handled on the UI thread.
    	// Because a failure yields -1, a failed check only counts as new when the stored version
    	// is below -1.
    	new Thread(() -> {
    		final int version = getDataVersion();
    		runOnUiThread(() -> {
    			// A strict greater-than prevents a repeat toast for a version already saved. For
    			// example, with 5 stored, a server value of 6 is saved and announced, while 5 does
    			// nothing.
    			if (version > PreferenceStore.getDataVersion(this)) {
    				PreferenceStore.saveDataVersion(this, version);
    				Toast.makeText(this, "New conference data is available.", Toast.LENGTH_LONG).show();
    			}
    			// When a caller passes a progress dialog, it is dismissed after the comparison,
    			// whether or not a newer version was found.
    			if (progress != null)
    				progress.dismiss();
    		});
    	}).start();
    }

    @Override
	public void onBackPressed() {
		super.onBackPressed();
	}
    
    /**
     * Called right after startActivity, so the slide animation applies to the transition just
     * started.
     */
    public void slideRight() {
    	overridePendingTransition(
    			R.anim.slide_in_right, 
		R.anim.slide_out_left);
    }

	/**
	 * Closes the soft keyboard using the given view's window token; the dialogs call it before
	 * handling either button.
	 */
	public void hideKeyboard(View view)
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Shows a single-field dialog for a poster number. The vote is skipped locally if that number
	 * was already recorded; otherwise it is posted to the voting endpoint and recorded after a
	 * successful reply.
	 */
	@Override
	protected void showVoting()
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View textDialogView = inflater.inflate(R.layout.textfield_dialog, null);
		TextView msg = textDialogView.findViewById(R.id.message);
		msg.setText("To vote for your favorite poster please enter the poster # in the box below.\n" +
				"Consider novelty, importance and rigor when voting.");
		final EditText editText = textDialogView.findViewById(R.id.textField);
		editText.setHint("Enter Poster Number");
		//limit the length of input
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Caps input at 10 characters. Setting the truncated text fires this callback
				// again, but the length is then 10, so it stops there. Pasting 12 characters keeps
				// the first 10.
				int maxLength = 10;
				if(s.length() > maxLength) {
					editText.setText(s.subSequence(0, maxLength));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		alertDialog.setView(textDialogView);
		alertDialog.setTitle("Poster Voting");
		alertDialog.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				hideKeyboard(editText);
				Log.i("voting", "voting id is: " + editText.getText().toString());
				// An empty entry closes the dialog without sending anything.
				if (!editText.getText().toString().isEmpty())
				{
					// Votes are kept in preferences named after the package, private to the app.
					final SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
					// Works on a copy of the stored set, so the stored preference value changes
					// only when the edited set is committed.
					Set<String> votes = new HashSet<String>(prefs.getStringSet("posterVotes", new HashSet<String>()));
					// A number already in the set gets the same thank-you message and no request
					// is sent, so a repeat vote looks identical to a new one.
					if (votes.contains(editText.getText().toString()))
					{
						Log.i("vote", "vote skipped");
						Toast.makeText(LandingPageActivity.this,"Your vote has been submitted. Thank you.", Toast.LENGTH_LONG).show();
						return;
					}

					AsyncHttpClient client = new AsyncHttpClient();
					RequestParams params = new RequestParams();
					params.add("assoc_id", config.assocId);
					params.add("conf_id", config.confId);
					params.add("api_key", config.apiKey);
					// The poster number is sent as typed, without local checks beyond the
					// 10-character cap.
					params.add("poster_num", editText.getText().toString());
					client.post(LandingPageActivity.this, commonPlist.apiUrl + commonPlist.posterVotingUrl, params, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							try
							{
								// Only a reply with success equal to 1 records the vote locally.
								// Any other reply is just logged, so the same number can be
								// submitted again.
								if (response.has("success") && response.getInt("success") == 1)
								{
									Log.i("voting", "vote stored");
									Toast.makeText(LandingPageActivity.this,"Your vote has been submitted. Thank you.", Toast.LENGTH_LONG).show();
									// Reads the text field again when the reply arrives instead of
									// keeping the value that was submitted.
									votes.add(editText.getText().toString());
									SharedPreferences.Editor edit = prefs.edit();
									edit.putStringSet("posterVotes", votes);
									// commit writes the preference synchronously on the thread
									// running this callback.
									edit.commit();
								}
								else
									Log.e("voting", "error saving vote");
							}
							catch (Exception exc)
							{
								Log.e("voting", "error parsing voting response", exc);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
							// A 400 reply with a non-blank body shows that body to the user; any
							// other failure is only logged.
							res = res.trim();
							if(statusCode == 400 && !res.isEmpty()){
								Toast.makeText(LandingPageActivity.this,res,Toast.LENGTH_LONG).show();
							}
							else
								Log.e("voting", "error saving vote api", t);
						}
					});

				}
			}
		});
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				hideKeyboard(editText);
			}
		});
		alertDialog.show();
	}

	/**
	 * Shows a multi-line text dialog and posts non-empty feedback with device and app details to
	 * the feedback endpoint.
	 */
	@Override
	protected void showFeedback()
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View textDialogView = inflater.inflate(R.layout.textfield_dialog, null);
		TextView msg = textDialogView.findViewById(R.id.message);
		msg.setText("Please enter your feedback on this mobile application in the space below. Tap OK to submit.");
		final EditText editText = textDialogView.findViewById(R.id.textField);
		// The layout's field is reused, but made multi-line and given a taller fixed height from a
		// dimension resource.
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		editText.setSingleLine(false);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)editText.getLayoutParams();
		layoutParams.height = (int)getResources().getDimension(R.dimen.feedback_text_height);
		editText.setLayoutParams(layoutParams);
		alertDialog.setView(textDialogView);
		alertDialog.setTitle("Feedback");
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				hideKeyboard(editText);
				Log.i("feedback", "feedback is: " + editText.getText().toString());
				if (!editText.getText().toString().isEmpty())
				{
					AsyncHttpClient client = new AsyncHttpClient();
					RequestParams params = new RequestParams();
					params.add("assoc_id", config.assocId);
					params.add("conf_id", config.confId);
					params.add("api_key", config.apiKey);
					params.add("feedback", editText.getText().toString());
					params.add("os", "android");
					// Sends the numeric SDK level as text, for example "28".
					params.add("os_version", "" + Build.VERSION.SDK_INT);
					params.add("device", Build.MODEL);
					// Stays empty if the package info lookup fails, and the request is still sent.
					String appversion = "";
					try
					{
						appversion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
					}
					catch (Exception exc)
					{
						Log.e("about", "could not load version number info.");
					}
					
					params.add("app_version", appversion);
					client.post(LandingPageActivity.this, commonPlist.apiUrl + commonPlist.feedbackUrl, params, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							try
							{
								// Only logs the outcome; the user sees no confirmation either way.
								if (response.has("success") && response.getInt("success") == 1)
									Log.i("feedback", "feedback stored");
								else
									Log.e("feedback", "error saving feedback");
							}
							catch (Exception exc)
							{
								Log.e("feedback", "error parsing feedback response", exc);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,	String res, Throwable t)
						{
						}
					});

				}
			}
		});
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				hideKeyboard(editText);
			}
		});
		alertDialog.show();
	}
}

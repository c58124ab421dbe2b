/*
 * Hosts a dice-rolling OpenGL view and lets the options menu roll again, change its theme or clear
 * the dice, or open dialogs for sound and number settings and for per-type dice counts. One Config
 * object is loaded in init, edited in place by menu items and dialog listeners, and saved in
 * onDestroy. Each accepted change goes through changeView, which pauses and stops the current
 * DiceGameView, builds a new one from the config, and shakes it. The SoundController built in init
 * is handed to every view that createGLSurfaceView builds. The lifecycle callbacks forward resume,
 * pause and stop to whichever view is current.
 */
package garroza.android.hello;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import javax.microedition.khronos.opengles.GL;

import garroza.android.config.Config;
import garroza.android.opengl.GLSurfaceView;
import garroza.android.opengl.MatrixTrackingGL;
import garroza.android.sound.SoundController;

public class HelloAndroid extends Activity {

	/**
	 * Offsets from Menu.FIRST give each top-level item and theme subitem a distinct id, so one
	 * switch in onOptionsItemSelected can tell them apart.
	 */
	public final static int SHAKE_ID = Menu.FIRST;
	public final static int SETTINGS_ID = Menu.FIRST + 1;
	public final static int THEMES_ID = Menu.FIRST + 2;
	public final static int DICES_ID = Menu.FIRST + 3;
	public final static int HOUSEWORK_ID = Menu.FIRST + 4;
	
	public final static int THEMES_WHITE_ID = Menu.FIRST + 5;
	public final static int THEMES_BLACK_ID = Menu.FIRST + 6;
	public final static int THEMES_RED_ID = Menu.FIRST + 7;
	public final static int THEMES_ICE_ID = Menu.FIRST + 8;
	public final static int THEMES_FIRE_ID = Menu.FIRST + 9;
	public final static int THEMES_FOREST_ID = Menu.FIRST + 10;
	
	public final static int ONE_ID = Menu.FIRST + 11;
	public final static int TWO_ID = Menu.FIRST + 12;
	public final static int THREE_ID = Menu.FIRST + 13;
	public final static int FOUR_ID = Menu.FIRST + 14;
	public final static int FIVE_ID = Menu.FIRST + 15;
	public final static int SIX_ID = Menu.FIRST + 16;
	public final static int SEVEN_ID = Menu.FIRST + 17;
	
	/**
	 * Ids passed to showDialog and matched again in onCreateDialog.
	 */
	private final static int DIALOG_SETTINGS = 1;
	private final static int DIALOG_DICES = 2;
	
	private DiceGameView mGLSurfaceView;
	private SoundController player;
	private Config config;
	
	/**
	 * Rows of the dice dialog, kept as fields so resetDialogDices can reach them. They stay null
	 * until createDialogDices first runs.
	 */
	private DiceItem d4item;
	private DiceItem d6item;
	private DiceItem d8item;
	private DiceItem d12item;
	private DiceItem d20item;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Builds the config, sound and view before the activity can receive any menu or lifecycle
		// call that uses them.
		init();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, SHAKE_ID, 0, R.string.shake);
		menu.add(0, SETTINGS_ID, 0, R.string.settings);
		// Theme items live in a submenu, but their ids come back through the same
		// onOptionsItemSelected switch as the top-level items.
		SubMenu subMenu = menu.addSubMenu(0, THEMES_ID, 0, R.string.themes);
		subMenu.add(0, THEMES_WHITE_ID, 0, R.string.white);
		subMenu.add(0, THEMES_BLACK_ID, 0, R.string.black);
		subMenu.add(0, THEMES_RED_ID, 0, R.string.red);
		subMenu.add(0, THEMES_ICE_ID, 0, R.string.ice);
		subMenu.add(0, THEMES_FIRE_ID, 0, R.string.fire);
		subMenu.add(0, THEMES_FOREST_ID, 0, R.string.forest);
		menu.add(0, DICES_ID, 0, R.string.dices);
		menu.add(0, HOUSEWORK_ID, 0, R.string.housework);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays false for ids not handled here, such as the submenu header, so the framework can
		// process them.
		boolean result = false;
		switch(item.getItemId()) {
		case SHAKE_ID:
			mGLSurfaceView.shake();
			result = true;
			break;
		case SETTINGS_ID:
			showDialog(DIALOG_SETTINGS);
			result = true;
			break;
		case DICES_ID:
			showDialog(DIALOG_DICES);
			result = true;
			break;
		case HOUSEWORK_ID:
			// Sets all five dice counts to zero and then rebuilds the view from the emptied
			// config.
			config.setD4s(0);
			config.setD6s(0);
			config.setD8s(0);
			config.setD12s(0);
			config.setD20s(0);
			changeView(config);
			result = true;
			break;

		case THEMES_WHITE_ID:
			// Each theme item stores a GameRenderer constant in config and rebuilds the view,
			// because only a newly created DiceGameView is built from the updated config.
			config.setThemes(GameRenderer.THEMES_WHITE);
			changeView(config);
			result = true;
			break;
		case THEMES_BLACK_ID:
			config.setThemes(GameRenderer.THEMES_BLACK);
			changeView(config);
			result = true;
			break;
		case THEMES_RED_ID:
			config.setThemes(GameRenderer.THEMES_RED);
			changeView(config);
			result = true;
			break;
		case THEMES_ICE_ID:
			config.setThemes(GameRenderer.THEMES_ICE);
			changeView(config);
			result = true;
			break;
		case THEMES_FIRE_ID:
			config.setThemes(GameRenderer.THEMES_FIRE);
			changeView(config);
			result = true;
			break;
		case THEMES_FOREST_ID:
			config.setThemes(GameRenderer.THEMES_FOREST);
			changeView(config);
			result = true;
			break;
		default:
			break;
		}
		return result;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Unknown ids yield null. Managed dialogs are created once per id and reused, so the
		// checkbox states and dice rows here reflect config as it was at first creation.
		Dialog result = null;
		switch(id) {
		case DIALOG_SETTINGS:
			result = createDialogSettings();
			break;
		case DIALOG_DICES:
			result = createDialogDices();
			break;
		default:
			break;
		}
		return result;
	}
	
	private Dialog createDialogSettings() {
		return new AlertDialog.Builder(this)
			.setIcon(R.drawable.icon)
	        .setTitle(R.string.settings)
	        .setMultiChoiceItems(R.array.settings, 
	    		new boolean[]{config.isMute(), config.isNumeric()}, 
	    		new DialogInterface.OnMultiChoiceClickListener() {
	        	// which indexes R.array.settings in order: 0 sets mute and 1 sets numeric,
	        	// matching the order of the boolean array above.
	        	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
	        		switch(which) {
	        		case 0:
	        			config.isMute(isChecked);
	        			break;
	        		case 1:
	        			config.isNumeric(isChecked);
	        			break;
	        		default:
	        			break;
	        		}
	        	}
	        })
	        .setPositiveButton(R.string.ok, 
        		new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int whichButton) {
	        			// OK calls config.ok and then rebuilds the view from the edited config.
	        			config.ok();
	        			changeView(config);
	        		}
        	})
        	.create();
	}
	
	/**
	 * Called from the dice dialog's cancel listener after config.cancel. Each row is null-checked
	 * because the rows exist only once the dice dialog has been built.
	 */
	public void resetDialogDices() {
		if(d4item != null) {
			d4item.cancel();
		}
		if(d6item != null) {
			d6item.cancel();
		}
		if(d8item != null) {
			d8item.cancel();
		}
		if(d12item != null) {
			d12item.cancel();
		}
		if(d20item != null) {
			d20item.cancel();
		}
	}
	
	private Dialog createDialogDices() {
		LinearLayout col = new LinearLayout(this);
	    col.setOrientation(LinearLayout.VERTICAL);
	    
	    // Each row edits one count in config. onInit shows it, and onAdd or onDelete change it by
	    // one and redisplay it. For example, a D4 count of 2 becomes 3 after onAdd, and the text
	    // shows "3". The "" + prefix turns the int into a String.
	    d4item = new DiceItem("D4", this) {
			public void onInit(TextView text) {
				text.setText("" + config.getD4s());
			}
			
			public void onAdd(TextView text) {
				config.setD4s(config.getD4s()+1);
				text.setText("" + config.getD4s());
			}
			
			public void onDelete(TextView text) {
				config.setD4s(config.getD4s()-1);
				text.setText("" + config.getD4s());
			}
	    };
	    col.addView(d4item);
	    d6item = new DiceItem("D6", this) {
			public void onInit(TextView text) {
				text.setText("" + config.getD6s());
			}
			
			public void onAdd(TextView text) {
				config.setD6s(config.getD6s()+1);
				text.setText("" + config.getD6s());
			}
			
			public void onDelete(TextView text) {
				config.setD6s(config.getD6s()-1);
				text.setText("" + config.getD6s());
			}
	    };
	    col.addView(d6item);
	    d8item = new DiceItem("D8", this) {
			public void onInit(TextView text) {
				text.setText("" + config.getD8s());
			}
			
			public void onAdd(TextView text) {
				config.setD8s(config.getD8s()+1);
				text.setText("" + config.getD8s());
			}
			
			public void onDelete(TextView text) {
				config.setD8s(config.getD8s()-1);
				text.setText("" + config.getD8s());
			}
	    };
	    col.addView(d8item);
	    d12item = new DiceItem("D12", this) {
			public void onInit(TextView text) {
				text.setText("" + config.getD12s());
			}
			
			public void onAdd(TextView text) {
				config.setD12s(config.getD12s()+1);
				text.setText("" + config.getD12s());
			}
			
			public void onDelete(TextView text) {
				config.setD12s(config.getD12s()-1);
				text.setText("" + config.getD12s());
			}
	    };
	    col.addView(d12item);
	    d20item = new DiceItem("D20", this) {
			public void onInit(TextView text) {
				text.setText("" + config.getD20s());
			}
			
			public void onAdd(TextView text) {
				config.setD20s(config.getD20s()+1);
				text.setText("" + config.getD20s());
			}
			
			public void onDelete(TextView text) {
				config.setD20s(config.getD20s()-1);
				text.setText("" + config.getD20s());
			}
	    };
	    col.addView(d20item);
		// The ScrollView lets all five rows stay reachable when the column is taller than the
		// dialog.
		ScrollView list = new ScrollView(this);
		list.addView(col);
		Dialog dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.icon)
		    .setTitle(R.string.dices)
		    .setView(list)
		    .setPositiveButton(R.string.ok, 
	    		new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int whichButton) {
	    				// OK calls config.ok and rebuilds the view so the new counts are used.
	    				config.ok();
	    				changeView(config);
	    			}
	    	})
    		.setNegativeButton(R.string.cancel,
    			new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    					// cancel() fires the OnCancelListener below, so the Cancel button and the
    					// back key share one path.
    					dialog.cancel();
    				}
    		})
    		.setOnCancelListener(new DialogInterface.OnCancelListener() {
    				public void onCancel(DialogInterface dialog) {
    					// Calls config.cancel and then lets each row react through
    					// resetDialogDices.
    					config.cancel();
    					resetDialogDices();
    				}	
    		})
        	.create();
		return dialog;
	}
	
	private void changeView(Config config) {
		// The old view is paused and stopped before it is replaced as content. The null check
		// makes a missing view skip this step.
		if(mGLSurfaceView != null) {
	    	mGLSurfaceView.onPause();
	    	mGLSurfaceView.onStop();
		}
		mGLSurfaceView = createGLSurfaceView(this, config);
		if(mGLSurfaceView != null) {
	    	setContentView(mGLSurfaceView);
	    	mGLSurfaceView.onResume();
	    	// Shaking right away rolls the newly built dice without another menu action.
	    	mGLSurfaceView.shake();
		}
	}
	
	private void init() {
		// The config is loaded first because the SoundController and the view both receive it.
		config = new Config(this);
		config.load();
		
		player = new SoundController(this, config);
		player.initSound();
		
		mGLSurfaceView = createGLSurfaceView(this, config);
	    setContentView(mGLSurfaceView);
	    mGLSurfaceView.shake();
	}
	
	private DiceGameView createGLSurfaceView(Activity activity, Config config) {
		DiceGameView glSurfaceView;
		glSurfaceView = new DiceGameView(activity, config);
		// Every GL handed to the view is wrapped in MatrixTrackingGL.
		glSurfaceView.setGLWrapper(new GLSurfaceView.GLWrapper() {
			public GL wrap(GL gl) {
				return new MatrixTrackingGL(gl);
			}
		});
		// The same player from init goes to every new view, so rebuilding a view does not create a
		// new sound controller.
		glSurfaceView.setSoundController(player);
		return glSurfaceView;
	}
	
	@Override
	protected void onResume() {
		// After changeView these calls reach the newest view, since the field is overwritten.
		mGLSurfaceView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mGLSurfaceView.onPause();
		super.onPause();
	}
	
	@Override
	public void onStop() {
	    mGLSurfaceView.onStop();
	    super.onStop();
	}
	
	@Override
	public void onDestroy() {
		// Releases the sound resources and saves the config, so edits made during the session are
		// written out before the activity ends.
		player.releaseSound();
		config.save();
		super.onDestroy();
	}
	
}

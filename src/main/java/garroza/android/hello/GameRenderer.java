/*
 * Holds the dice, their skins and the OpenGL state, and draws the dice each frame with locker
 * marks and the pop menu on top. The constructor picks three skin resources from the configured
 * theme and builds either one housework dice or the configured number of each dice type;
 * onSurfaceCreated turns those skins into three textures. A separate loop calls run to collide and
 * move the dice: shake starts a roll, and isStopped reports when every unlocked dice has settled.
 * click routes touches to the pop menu, whose listener locks, unlocks or removes dice, and drawing
 * and removal both lock the dices list.
 */
package garroza.android.hello;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.opengl.GLUtils;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL10;

import garroza.android.config.Config;
import garroza.android.dice.D12;
import garroza.android.dice.D20;
import garroza.android.dice.D4;
import garroza.android.dice.D6;
import garroza.android.dice.D8;
import garroza.android.dice.DHousework;
import garroza.android.dice.Dice;
import garroza.android.opengl.GLSurfaceView;
import garroza.android.opengl.Projector;
import garroza.android.sound.SoundController;
import garroza.android.ui.PopMenu;
import garroza.android.ui.PopMenuListener;

public class GameRenderer
implements GLSurfaceView.Renderer {	
	/**
	 * mState becomes STATE_RUNING in onSurfaceCreated and returns to STATE_STOP in releaseTexture;
	 * click ignores touches while it is STATE_STOP.
	 */
	public static final int STATE_STOP = 0;
	public static final int STATE_RUNING = 1;

	// whether translucent background.
	private boolean mTranslucentBackground;
	// the pop menu. 
	private PopMenu popmenu;
	// context
	private Context mContext;
	/**
	 * Also written by the pop menu's remove action, which lowers the per-type counts.
	 */
	private Config config;
	// gl
	private GL10 gl;
	// projector
	private Projector mProjector;
	// paint for pop menu.
	private Paint mPopMenuPaint;
	// render state.
	private int mState = STATE_STOP;
	// the dices
	private ArrayList<Dice> dices;
	/**
	 * True from shake() until run finds every unlocked dice settled; while it is true, each dice
	 * whose run returns true plays a hit sound.
	 */
	private boolean shake;
	/**
	 * Starts true, is cleared by shake() and is recomputed on every run; the game loop polls it
	 * through isStopped.
	 */
	private boolean stop;
	// skins
	private int skin;
	/**
	 * Raw resource ids: skin textures D6, D8 and the housework dice, skin4 textures D4, and skin20
	 * textures D12 and D20.
	 */
	private int skin4;
	private int skin20;
	// texture
	private int mTextureID;
	private int mTextureID4;
	private int mTextureID20;
	// sound
	private SoundController player;

	// lights
	private float[] lightAmbient = { 0.2f, 0.2f, 0.2f, 1.0f };
	private float[] lightDiffuse = { 1.0f, 1.0f, 1.0f, 1.0f };
	/**
	 * A w of 1 makes this a positional light at z = 3, in front of the dice placed at z = -9.
	 */
	private float[] lightPos = { 0.0f, 0.0f, 3.0f, 1.0f };
	private float[] matAmbient = { 1.0f, 1.0f, 1.0f, 1.0f };
	private float[] matDiffuse = { 1.0f, 1.0f, 1.0f, 1.0f };

	// color themes
	public static final int THEMES_WHITE = 0;
	public static final int THEMES_BLACK = 1;
	public static final int THEMES_RED = 2;
	public static final int THEMES_ICE = 3;
	public static final int THEMES_FIRE = 4;
	public static final int THEMES_FOREST = 5;

	public GameRenderer(Context context, Config conf) {
		// White dot skins are the default, so a theme number outside the switch cases keeps them.
		skin = R.raw.dicewhite;
		skin4 = R.raw.dicewhite4;
		skin20 = R.raw.dicewhite20;

		dices = new ArrayList<Dice>();
		shake = false;
		stop = true;
		mTranslucentBackground = false;
		mContext = context;
		config = conf;
		mProjector = new Projector();
		mPopMenuPaint = new Paint();
		mPopMenuPaint.setTextSize(18);
		mPopMenuPaint.setAntiAlias(true);
		mPopMenuPaint.setARGB(255, 0, 0, 0);
		
		// 检测是不是家务模式
		if(config.isHousework()){
			// Only skin is replaced; skin4 and skin20 keep the white dot resources and are still
			// loaded in onSurfaceCreated.
			skin = R.drawable.housework;
			DHousework d = new DHousework(1.5f);
			d.translate(0, 0, -9);
			dices.add(d);
		} else {
			// 检测主题
			checkThemes(config);
			initDices(config);
		}
	}

	public void setSoundController(SoundController controller){
		player = controller;
	}

	// 主题处理
	private void checkThemes(Config config){
		if(config.isNumeric()){
			numericThemes(config.getThemes());
		} else {
			dotThemes(config.getThemes());
		}
	}

	// 数字筛子皮肤
	private void numericThemes(int themes) {
		// A theme with no matching case leaves all three skins unchanged.
		switch(themes){
		case THEMES_WHITE:
			skin = R.raw.numberwhite;
			skin4 = R.raw.numberwhite4;
			skin20 = R.raw.numberwhite20;
			break;
		case THEMES_BLACK:
			skin = R.raw.numberblack;
			skin4 = R.raw.numberblack4;
			skin20 = R.raw.numberblack20;
			break;
		case THEMES_RED:
			skin = R.raw.numberred;
			skin4 = R.raw.numberred4;
			skin20 = R.raw.numberred20;
			break;
		case THEMES_ICE:
			skin = R.raw.numberice;
			skin4 = R.raw.numberice4;
			skin20 = R.raw.numberice20;
			break;
		case THEMES_FIRE:
			skin = R.raw.numberfire;
			skin4 = R.raw.numberfire4;
			skin20 = R.raw.numberfire20;
			break;
		case THEMES_FOREST:
			skin = R.raw.numberforest;
			skin4 = R.raw.numberforest4;
			skin20 = R.raw.numberforest20;
			break;
		}
	}
	// 点数筛子皮肤
	private void dotThemes(int themes){
		switch(themes){
		case THEMES_WHITE:
			skin = R.raw.dicewhite;
			skin4 = R.raw.dicewhite4;
			skin20 = R.raw.dicewhite20;
			break;
		case THEMES_BLACK:
			skin = R.raw.diceblack;
			skin4 = R.raw.diceblack4;
			skin20 = R.raw.diceblack20;
			break;
		case THEMES_RED:
			skin = R.raw.dicered;
			skin4 = R.raw.dicered4;
			skin20 = R.raw.dicered20;
			break;
		case THEMES_ICE:
			skin = R.raw.diceice;
			skin4 = R.raw.diceice4;
			skin20 = R.raw.diceice20;
			break;
		case THEMES_FIRE:
			skin = R.raw.dicefire;
			skin4 = R.raw.dicefire4;
			skin20 = R.raw.dicefire20;
			break;
		case THEMES_FOREST:
			skin = R.raw.diceforest;
			skin4 = R.raw.diceforest4;
			skin20 = R.raw.diceforest20;
			break;
		}
	}
	private void initDices(Config config){
		int i=0, j;
		// D4s all sit at (0, 0, -9); the other types are stacked by i*3-3, giving y = -3, 0, 3 for
		// i = 0, 1, 2. Each type restarts i at 0, so dice of different types share these spots.
		for(i=0, j=config.getD4s(); i<j; i++){
			Dice d = new D4();
			d.translate(0, 0, -9);
			dices.add(d);
		}
		for(i=0, j=config.getD6s(); i<j; i++){
			Dice d = new D6();
			d.translate(0, i*3-3, -9);
			dices.add(d);
		}
		for(i=0, j=config.getD8s(); i<j; i++){
			Dice d = new D8();
			d.translate(0, i*3-3, -9);
			dices.add(d);
		}
		for(i=0, j=config.getD12s(); i<j; i++){
			Dice d = new D12();
			d.translate(0, i*3-3, -9);
			dices.add(d);
		}
		for(i=0, j=config.getD20s(); i<j; i++){
			Dice d = new D20();
			d.translate(0, i*3-3, -9);
			dices.add(d);
		}
	}

	public void notify(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();

	}

	/**
	 * our custom config specification.
	 */
	public int[] getConfigSpec() {
		// Translucent mode asks for 8-bit red, green, blue and alpha plus a 16-bit depth buffer;
		// otherwise only the 16-bit depth is requested.
		if (mTranslucentBackground) {
			return new int[] { EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
					EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE };
		}
		return new int[] { EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE };
	}

	/**
	 * custom view is created.
	 */
	public void onSurfaceCreated(GL10 ggl) {
		// Kept so releaseTexture can delete the textures outside this callback.
		gl = ggl;

		gl.glEnable(GL10.GL_LIGHTING);
		gl.glEnable(GL10.GL_LIGHT0);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, matAmbient, 0);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, matDiffuse, 0);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, lightAmbient, 0);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, lightDiffuse, 0);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, lightPos, 0);

		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);

		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

		gl.glClearDepthf(1.0f);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_CULL_FACE);

		gl.glShadeModel(GL10.GL_SMOOTH);

		// One call yields three names, in the same order as skin, skin4 and skin20.
		int[] tID = new int[3];
		gl.glGenTextures(3, tID, 0);
		mTextureID = tID[0];
		mTextureID4 = tID[1];
		mTextureID20 = tID[2];
		loadTexture(gl, mTextureID, skin);
		loadTexture(gl, mTextureID4, skin4);
		loadTexture(gl, mTextureID20, skin20);
		// On a recreated surface the existing menu is shut down and then reinitialized with the
		// new gl; the first time, a menu is built.
		if (popmenu != null) {
			popmenu.shutdown(gl);
		} else {
			popmenu = new PopMenu(true, 256, 128);
		}
		popmenu.setPopMenuListener(new ImplPopMenuListener());
		popmenu.initialize(mContext.getResources(), gl, mPopMenuPaint);
		// From here on, click and releaseTexture act.
		mState = STATE_RUNING;
	}

	// load the texture.
	private void loadTexture(GL10 gl, int texID, int DiceSkin) {
		// The texture must be bound first, because the filter settings and the upload below apply
		// to the bound texture.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texID);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

		InputStream is = mContext.getResources().openRawResource(DiceSkin);
		Bitmap bitmap;
		// The stream is closed even if decoding throws; an error from close is ignored.
		try {
			bitmap = BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				;
			}
		}

		// The bitmap is recycled right after its level-0 upload.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
	}

	/**
	 * activity is over. need free resource.
	 */
	public void releaseTexture() {
		// The state check makes release run once per created surface; a second call finds
		// STATE_STOP and does nothing.
		if (gl != null && mState == STATE_RUNING) {
			int[] tID = new int[3];
			tID[0] = mTextureID;
			tID[1] = mTextureID4;
			tID[2] = mTextureID20;
			gl.glDeleteTextures(3, tID, 0);
			popmenu.shutdown(gl);
			mState = STATE_STOP;
		}
	}

	/**
	 * frame rendering.
	 */
	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		mProjector.getCurrentModelView(gl);

		// draw dices
		synchronized (dices) {
			int i = 0;
			for (int j = dices.size(); i < j; i++) {
				Dice dice = dices.get(i);
				gl.glActiveTexture(GL10.GL_TEXTURE0);
				// D12 and D20 share mTextureID20, D4 uses mTextureID4, and every other type uses
				// mTextureID.
				if (dice.getType() == Dice.TYPE_D12 || dice.getType() == Dice.TYPE_D20) {
					gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureID20);
				} else {
					if (dice.getType() == Dice.TYPE_D4) {
						gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureID4);
					} else {
						gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureID);
					}
				}
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
						GL10.GL_CLAMP_TO_EDGE);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
						GL10.GL_CLAMP_TO_EDGE);
				dice.draw(gl, mProjector);
			}
			{
				// This second pass runs after all dice are drawn, so the marks and menu lie on
				// top. The y coordinate is flipped: with view height 480 and a projected y of 100,
				// the mark goes at 380.
				popmenu.beginDrawing(gl, mProjector.getViewWidth(), mProjector.getViewHeight());
				i = 0;
				for (int j = dices.size(); i < j; i++) {
					Dice dice = dices.get(i);
					if (dice.isLocked()){
						popmenu.drawLocker(gl, dice.getProjectX(), mProjector.getViewHeight() - dice.getProjectY());
					}

				}
				if (popmenu.isPopmenuShowing()) {
					popmenu.drawPopmenu(gl);
				}
				popmenu.endDrawing(gl);
			}
		}
	}

	public void run() {
		int i = 0;
		// The inner loop starts at k = i, so with three dice the tests are (0,0), (0,1), (0,2),
		// (1,1) and (1,2). With one dice, j is 0 and no test runs.
		for (int j = dices.size() - 1; i < j; i++) {
			Dice d = dices.get(i);
			int k = i;
			for (int l = dices.size(); k < l; k++) {
				Dice dx = dices.get(k);
				d.collisionTest(dx);
			}
		}

		boolean playing = false;
		i = 0;
		for (int j = dices.size(); i < j; i++) {
			Dice d = dices.get(i);
			// player is assigned only by setSoundController, so it must be set before a shake
			// reaches this point.
			if (d.run() && shake){
				player.playPingpong();
			}
			// Locked dice never keep playing true, so they cannot hold the roll open.
			if (!d.stop() && !d.isLocked()) {
				playing = true;
			}
		}
		// stop becomes true once every unlocked dice reports stopped. At that point a shake plays
		// its closing sound once and clears the flag.
		stop = !playing;
		if (shake && stop) {
			shake = false;
			player.playGululu();
		}
	}

	/**
	 * surface is changed.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);

		mProjector.setCurrentView(0, 0, width, height);
		// popmenu already exists here, because onSurfaceCreated runs before this callback.
		popmenu.setCurrentView(width, height);

		// For a 480x800 view the ratio is 0.6, giving x from -0.6 to 0.6, y from -1 to 1 and depth
		// from 1 to 10, which contains dice at z = -9.
		float ratio = (float) width / height;
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glFrustumf(-ratio, ratio, -1, 1, 1, 10);
		mProjector.getCurrentProjection(gl);
	}

	public boolean isRunning() {
		return mState == STATE_RUNING;
	}

	/**
	 * This reports the GL state (mState), not dice motion; isStopped reports motion.
	 */
	public boolean isStoped() {
		return mState == STATE_STOP;
	}

	// 点击处理
	public void click(float x, float y, int width, int height){
		if(isStoped()){
			return;
		}
		// A tap that the showing menu handles goes no further.
		if(popmenu.isPopmenuShowing() && popmenu.checkClick(x, y)){
			return;
		}
		boolean noOne = true;
		// Every dice that is hit calls setPopMenuFor in turn, so the last hit in list order wins;
		// when no dice is hit, the target is set to null.
		for(int i=0,j=dices.size(); i<j; i++){
			Dice d = dices.get(i);
			if(d.checkClick(mProjector, x, y, width, height)){
				noOne = false;
				popmenu.setPopMenuFor(d);
			}
		}
		if(noOne){
			popmenu.setPopMenuFor(null);
		}
	}

	public void rotate(float x, float y) {
		for(int i=0,j=dices.size(); i<j; i++){
			Dice d = dices.get(i);
			d.rotate(x, y);
		}
	}

	// 停止
	public void stop(){
		// The stop flag and the shake flag are left unchanged here.
		for(int i=0,j=dices.size(); i<j; i++){
			Dice d = dices.get(i);
			d.stop();
		}
	}
	public boolean isStopped() {
		return stop;
	}

	public void shake(float x, float y, float z) {
		for(int i=0,j=dices.size(); i<j; i++){
			Dice d = dices.get(i);
			d.shake(x, y, z);
		}
		// The flags are set after every dice has been given the force, so the next run sees stop
		// as false and keeps looping.
		shake = true;
		stop = false;
	}

	// handles the pop menu actions.
	private class ImplPopMenuListener implements PopMenuListener{

		@Override
		public void onLock(Dice d) {
			d.isLocked(true);
		}

		@Override
		public void onUnlock(Dice d) {
			d.isLocked(false);
		}

		@Override
		public void onRemove(Dice d) {
			// This shares the draw lock, and the cast requires mContext to be a HelloAndroid so
			// that the dice dialog can be reset after the count changes.
			synchronized(dices) {
				dices.remove(d);
				// 更改筛子数量
				switch(d.getType()){
				case Dice.TYPE_D4:
					config.setD4s(config.getD4s()-1);
					break;
				case Dice.TYPE_D6:
					config.setD6s(config.getD6s()-1);
					break;
				case Dice.TYPE_D8:
					config.setD8s(config.getD8s()-1);
					break;
				case Dice.TYPE_D12:
					config.setD12s(config.getD12s()-1);
					break;
				case Dice.TYPE_D20:
					config.setD20s(config.getD20s()-1);
					break;
				}
				// 发送重设信号.
				config.ok();
				((HelloAndroid)mContext).resetDialogDices();
			}
		}

	}
}

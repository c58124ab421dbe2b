/*
 * Holds the dice-roller settings (mute, numeric display, theme index and a count for each die
 * type) and persists them in a private SharedPreferences file. A second instance, reg, keeps the
 * last accepted values: ok() copies the live fields into it and cancel() copies them back, so
 * setter edits can be rolled back. load() reads each stored value, using the current field as
 * default, then calls ok(); save() writes every field and commits.
 */
package garroza.android.config;

import android.content.Context;
import android.content.SharedPreferences;

public class Config {
	private static String KEY_MUTE = "MUTE";
	private static String KEY_NUMERIC = "NUMERIC";
	private static String KEY_THEMES = "THEMES";
	private static String KEY_D4S = "D4S";
	private static String KEY_D6S = "DICES";
	private static String KEY_D8S = "D8S";
	private static String KEY_D12S = "D12S";
	private static String KEY_D20S = "D20S";

	/**
	 * Not stored in preferences and has no setter in this class, so it stays 1.5.
	 */
	private double forceThreshHold = 1.5;

	private boolean mute = true;
	private boolean numeric = false;
	private int themes = 0;
	private int d4s = 0;
	private int d6s = 3;
	private int d8s = 0;
	private int d12s = 0;
	private int d20s = 0;

	private SharedPreferences shared;
	/**
	 * Built with the private constructor, so its own shared is null; only its getters and setters
	 * are used.
	 */
	private Config reg;

	private Config() {
	}

	public Config(Context context) {
		shared = context.getSharedPreferences("RealDicesXml", Context.MODE_PRIVATE);
		reg = new Config();
	}

	public void load() {
		mute = shared.getBoolean(KEY_MUTE, mute);
		numeric = shared.getBoolean(KEY_NUMERIC, numeric);
		themes = shared.getInt(KEY_THEMES, themes);
		d4s = shared.getInt(KEY_D4S, d4s);
		d6s = shared.getInt(KEY_D6S, d6s);
		d8s = shared.getInt(KEY_D8S, d8s);
		d12s = shared.getInt(KEY_D12S, d12s);
		d20s = shared.getInt(KEY_D20S, d20s);
		ok();
	}

	public void save() {
		SharedPreferences.Editor editor = shared.edit();
		editor.putBoolean(KEY_MUTE, mute);
		editor.putBoolean(KEY_NUMERIC, numeric);
		editor.putInt(KEY_THEMES, themes);
		editor.putInt(KEY_D4S, d4s);
		editor.putInt(KEY_D6S, d6s);
		editor.putInt(KEY_D8S, d8s);
		editor.putInt(KEY_D12S, d12s);
		editor.putInt(KEY_D20S, d20s);
		editor.commit();
	}

	public double getForceThreshHold() {
		return forceThreshHold;
	}

	public boolean isMute() {
		return mute;
	}

	public void isMute(boolean m) {
		mute = m;
	}

	public boolean isNumeric() {
		return numeric;
	}

	public void isNumeric(boolean n) {
		// With no dice at all, setThemes also puts one d6 on the table, so toggling this flag
		// leaves at least one die.
		if (isHousework()) {
			setThemes(0);
		}
		numeric = n;
	}

	public boolean isHousework() {
		return d6s == 0 && d4s == 0 && d8s == 0 && d12s == 0 && d20s == 0;
	}

	public int getThemes() {
		return themes;
	}

	public void setThemes(int t) {
		// Example: all counts zero, setThemes(2) gives d6s = 1 and themes = 2.
		if (isHousework()) {
			d6s = 1;
		}
		themes = t;
	}

	public int getD6s() {
		return d6s;
	}

	public void setD6s(int d) {
		// Negative counts clamp to zero, e.g. setD6s(-2) stores 0.
		if (d < 0) {
			d6s = 0;
		} else {
			d6s = d;
		}
	}

	public int getD8s() {
		return d8s;
	}

	public void setD8s(int d) {
		if (d < 0) {
			d8s = 0;
		} else {
			d8s = d;
		}
	}

	public int getD4s() {
		return d4s;
	}

	public void setD4s(int d) {
		if (d < 0) {
			d4s = 0;
		} else {
			d4s = d;
		}
	}

	public int getD12s() {
		return d12s;
	}

	public void setD12s(int d) {
		if (d < 0) {
			d12s = 0;
		} else {
			d12s = d;
		}
	}

	public int getD20s() {
		return d20s;
	}

	public void setD20s(int d) {
		if (d < 0) {
			d20s = 0;
		} else {
			d20s = d;
		}
	}

	public void ok() {
		// The snapshot's own setters run here, so isNumeric or setThemes may bump its d6s to 1;
		// the dice counts are copied last and overwrite that.
		reg.isMute(mute);
		reg.isNumeric(numeric);
		reg.setThemes(themes);
		reg.setD4s(d4s);
		reg.setD6s(d6s);
		reg.setD8s(d8s);
		reg.setD12s(d12s);
		reg.setD20s(d20s);
	}

	public void cancel() {
		mute = reg.isMute();
		numeric = reg.isNumeric();

		themes = reg.getThemes();

		d4s = reg.getD4s();
		d6s = reg.getD6s();
		d8s = reg.getD8s();
		d12s = reg.getD12s();
		d20s = reg.getD20s();
	}
}

/*
 * Builds one horizontal row holding a label, a delete button, a count text and an add button, and
 * leaves what the count shows and how it changes to subclasses. The constructor calls onInit to
 * fill the count, each button's finger-up calls onDelete or onAdd with that same count view, and
 * cancel calls onInit again to restore it.
 */
package garroza.android.hello;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class DiceItem extends LinearLayout{
	private TextView label;
	private TextView num;
	private static final int TEXT_SIZE = 28;
	private static final int NUM_WIDTH = 100;
	private static final int LABEL_WIDTH = 50;
	
	public DiceItem(String s, Context context) {
		super(context);
		label = new TextView(context);
		num = new TextView(context);
		label.setText(s);
		label.setWidth(LABEL_WIDTH);
		label.setTextSize(TEXT_SIZE);
		onInit(num);
		num.setTextSize(TEXT_SIZE);
		num.setWidth(NUM_WIDTH);
		// Only ACTION_UP runs the handler, but every action is consumed by returning true, so one
		// tap triggers exactly one onDelete.
		ImageButton b1 = new ImageButton(context) {
			@Override
			public boolean onTouchEvent(MotionEvent e) {
				if(e.getAction() == MotionEvent.ACTION_UP){
					onDelete(num);
				}
				return true;
			}
		};
		b1.setBackgroundResource(R.drawable.delete);
		ImageButton b2 = new ImageButton(context) {
			@Override
			public boolean onTouchEvent(MotionEvent e) {
				if(e.getAction() == MotionEvent.ACTION_UP){
					onAdd(num);
				}
				return true;
			}
		};
		b2.setBackgroundResource(R.drawable.add);
		addView(label);
		addView(b1);
		addView(num);
		addView(b2);
	}
	
	/**
	 * 还原
	 */
	public void cancel(){
		// Restoring goes through the same hook the constructor used, so the subclass decides what
		// the initial value is.
		onInit(num);
	};
	
	/**
	 * 初始化时要干什么
	 * @param text TextView
	 */
	public abstract void onInit(TextView text);
	/**
	 * 当删除时要干什么
	 * @param text TextView
	 */
	public abstract void onDelete(TextView text);
	/**
	 * 当添加时要干什么
	 * @param text TextView
	 */
	public abstract void onAdd(TextView text);
}

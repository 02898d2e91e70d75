package com.garmetia.plugins;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Stack;

/**
 * The base of every plug-in view: a ViewGroup whose children sit where their frames put them
 * (layout() calls, no measuring), built from a plist dict by getObject.
 */
public class PlugInView extends ViewGroup implements PlugInProtocoll {

	public static DisplayMetrics metrics;
	/** The screen's shorter and longer side in pixels. */
	public static float basewidth, baseheight;

	public Dictionary dict;
	public Rect frame = new Rect();
	/** Degrees the view is turned about its pivot when drawn. */
	public float angle = 0;
	/** The views that pushView pushed, newest last. */
	public Stack<View> stack = new Stack<View>();
	public int animationCount = 0;
	public int animSpeed = 600;

	String name;
	PlugInMainActivity pima;
	Array onTouch;
	float pivotX, pivotY, rotateChildren;
	public boolean userInteractionEnabled = true;

	public PlugInView(Context context) {
		super(context);
	}

	public static void identityScreen(Activity activity) {
		metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		basewidth = Math.min(metrics.widthPixels, metrics.heightPixels);
		baseheight = Math.max(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * Builds the view that the dict describes: its "class" (PlugInView when there is none), then
	 * its name, frame, dict, onTouch actions and subviews, and last afterInit.
	 */
	public static View getObject(Context context, Dictionary dict, PlugInMainActivity pima) {
		if (dict == null)
			return null;
		View view;
		try {
			Class<?> c = Class.forName("com.garmetia.plugins." + dict.stringValueForKey("class", "PlugInView"));
			view = (View) c.getConstructor(Context.class).newInstance(context);
		} catch (Exception e) {
			view = new PlugInView(context);
		}
		if (view instanceof PlugInProtocoll) {
			PlugInProtocoll p = (PlugInProtocoll) view;
			p.setPlugInMainActivity(pima);
			p.setName(dict.stringValueForKey("name"));
			p.setFrame(dict.frameValueForKey("frame"));
			p.setDict(dict);
			p.setOnTouch(dict.getArray("onTouch"));
		} else if (view instanceof PlugInTextView) {
			PlugInTextView t = (PlugInTextView) view;
			t.setPlugInMainActivity(pima);
			t.setName(dict.stringValueForKey("name"));
			t.setFrame(dict.frameValueForKey("frame"));
			t.setDict(dict);
		}
		Array subviews = dict.getArray("subviews");
		if (subviews != null && view instanceof ViewGroup) {
			for (int i = 0; i < subviews.length(); i++) {
				View child = getObject(context, (Dictionary) subviews.optJSONObject(i), pima);
				if (child != null)
					((ViewGroup) view).addView(child);
			}
		}
		if (view instanceof PlugInProtocoll)
			((PlugInProtocoll) view).afterInit(dict);
		return view;
	}

	/** start() on the view and each plug-in view below it. */
	public static void launch(PlugInView view) {
		view.start();
		for (int i = 0; i < view.getChildCount(); i++) {
			View child = view.getChildAt(i);
			if (child instanceof PlugInView)
				launch((PlugInView) child);
			else if (child instanceof PlugInProtocoll)
				((PlugInProtocoll) child).start();
		}
	}

	public static Drawable getImage(Context context, String name) {
		if (name == null)
			return null;
		try {
			InputStream in = context.getAssets().open(name);
			Drawable d = Drawable.createFromStream(in, name);
			in.close();
			return d;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A NinePatchDrawable from a .9.png asset. Assets are not compiled, so the stretch areas are
	 * read from the black marks on the 1-pixel border, which is cut off.
	 */
	public static Drawable createNinePatch(Context context, String name) {
		try {
			InputStream in = context.getAssets().open(name);
			Bitmap raw = BitmapFactory.decodeStream(in);
			in.close();
			int[] xDivs = borderMarks(raw, true), yDivs = borderMarks(raw, false);
			Bitmap bitmap = Bitmap.createBitmap(raw, 1, 1, raw.getWidth() - 2, raw.getHeight() - 2);
			int colors = (xDivs.length + 1) * (yDivs.length + 1);
			ByteBuffer chunk = ByteBuffer.allocate(32 + 4 * (xDivs.length + yDivs.length + colors)).order(ByteOrder.nativeOrder());
			chunk.put((byte) 1).put((byte) xDivs.length).put((byte) yDivs.length).put((byte) colors);
			for (int i = 0; i < 7; i++)
				chunk.putInt(0); // offsets and padding
			for (int x : xDivs)
				chunk.putInt(x);
			for (int y : yDivs)
				chunk.putInt(y);
			for (int i = 0; i < colors; i++)
				chunk.putInt(1); // no single colour
			return new NinePatchDrawable(context.getResources(), bitmap, chunk.array(), new Rect(), name);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Start and end of each black run on the top row (or left column), inside the border. */
	static int[] borderMarks(Bitmap b, boolean top) {
		ArrayList<Integer> marks = new ArrayList<Integer>();
		int n = (top ? b.getWidth() : b.getHeight()) - 2;
		boolean in = false;
		for (int i = 0; i < n; i++) {
			int c = top ? b.getPixel(i + 1, 0) : b.getPixel(0, i + 1);
			boolean black = Color.alpha(c) == 255 && (c & 0xffffff) == 0;
			if (black != in) {
				marks.add(i);
				in = black;
			}
		}
		if (in)
			marks.add(n);
		int[] ret = new int[marks.size()];
		for (int i = 0; i < ret.length; i++)
			ret[i] = marks.get(i);
		return ret;
	}

	/** The view of that name in the tree below view, view included, or null. */
	public static View searchViewTree(View view, String name) {
		if (view == null || name == null)
			return null;
		if (view instanceof PlugInProtocoll && name.equals(((PlugInProtocoll) view).getName()))
			return view;
		if (view instanceof PlugInTextView && name.equals(((PlugInTextView) view).getName()))
			return view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = searchViewTree(group.getChildAt(i), name);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	@Override
	public void start() {
	}

	@Override
	public void afterInit(Dictionary framedict) {
	}

	@Override
	public void setDict(Dictionary dict) {
		this.dict = dict;
		if (dict == null)
			return;
		if (dict.has("backgroundColor"))
			setBackgroundColor(dict.colorValueForKey("backgroundColor", Color.TRANSPARENT));
		String image = dict.stringValueForKey("image");
		if (image != null)
			setBackgroundDrawable(getImage(getContext(), image));
		if (dict.optBoolean("hidden"))
			hide();
	}

	@Override
	public Dictionary getDict() {
		return dict;
	}

	@Override
	public void setFrame(Rect rect) {
		frame = rect;
		layout(rect.left, rect.top, rect.right, rect.bottom);
	}

	public void setFrameWH(int x, int y, int w, int h) {
		setFrame(new Rect(x, y, x + w, y + h));
	}

	public void layoutWH(int x, int y, int w, int h) {
		layout(x, y, x + w, y + h);
	}

	/** Design units (320 x 480) to pixels, as frameValueForKey scales. */
	public int w(int v) {
		return (int) (v * Dictionary.w / 320f);
	}

	public int h(int v) {
		return (int) (v * Dictionary.h / 480f);
	}

	public float wf(float v) {
		return v * Dictionary.w / 320f;
	}

	public String translate(String s) {
		return pima == null ? s : pima.translate(s);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public PlugInMainActivity getPlugInMainActivity() {
		return pima;
	}

	@Override
	public void setPlugInMainActivity(PlugInMainActivity pima) {
		this.pima = pima;
	}

	public View findID(String name) {
		return searchViewTree(this, name);
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(INVISIBLE);
	}

	public void setPivot(float x, float y) {
		pivotX = x;
		pivotY = y;
	}

	public void setRotateChildren(float degrees) {
		rotateChildren = degrees;
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		canvas.rotate(angle, pivotX, pivotY);
		super.draw(canvas);
		canvas.restore();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		canvas.rotate(rotateChildren);
		super.dispatchDraw(canvas);
		canvas.restore();
	}

	@Override
	public void orientationChanged(int orientation) {
		if (dict != null)
			setFrame(dict.frameValueForKey("frame"));
		else if (this instanceof PlugInWebView && getParent() instanceof View) // a page that openweb opened
			setFrameWH(0, 0, ((View) getParent()).getWidth(), ((View) getParent()).getHeight());
		for (int i = 0; i < getChildCount(); i++)
			if (getChildAt(i) instanceof PlugInProtocoll)
				((PlugInProtocoll) getChildAt(i)).orientationChanged(orientation);
	}

	@Override
	public void onResume() {
		for (int i = 0; i < getChildCount(); i++)
			if (getChildAt(i) instanceof PlugInProtocoll)
				((PlugInProtocoll) getChildAt(i)).onResume();
	}

	@Override
	public void onPause() {
		for (int i = 0; i < getChildCount(); i++)
			if (getChildAt(i) instanceof PlugInProtocoll)
				((PlugInProtocoll) getChildAt(i)).onPause();
	}

	@Override
	public void onFinish() {
		for (int i = 0; i < getChildCount(); i++)
			if (getChildAt(i) instanceof PlugInProtocoll)
				((PlugInProtocoll) getChildAt(i)).onFinish();
	}

	@Override
	public boolean onBackPressed() {
		boolean handled = false;
		for (int i = 0; i < getChildCount(); i++)
			if (getChildAt(i) instanceof PlugInProtocoll)
				handled |= ((PlugInProtocoll) getChildAt(i)).onBackPressed();
		return handled;
	}

	@Override
	public void setUserInteractionEnabled(boolean enabled) {
		userInteractionEnabled = enabled;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return userInteractionEnabled ? super.dispatchTouchEvent(ev) : false;
	}

	/**
	 * A touched view shows that it is pressed and, released over it, runs its actions.
	 */
	@Override
	public void setOnTouch(Array actions) {
		onTouch = actions;
		if (actions == null)
			return;
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				boolean inside = ev.getX() >= 0 && ev.getY() >= 0 && ev.getX() < getWidth() && ev.getY() < getHeight();
				switch (ev.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					setPressed(true);
					break;
				case MotionEvent.ACTION_MOVE:
					if (!inside)
						setPressed(false);
					break;
				case MotionEvent.ACTION_UP:
					if (isPressed() && inside) {
						setPressed(false);
						execute(onTouch);
					}
					break;
				default:
					setPressed(false);
				}
				return true;
			}
		});
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		if (onTouch != null)
			setAlpha(pressed ? 0.5f : 1f);
	}

	/** Releases every pressed view of the tree. */
	public void unpressButtons() {
		setPressed(false);
		for (int i = 0; i < getChildCount(); i++)
			if (getChildAt(i) instanceof PlugInView)
				((PlugInView) getChildAt(i)).unpressButtons();
	}

	/**
	 * Runs each action: the "method" of the "target" (a view name looked up from the root view,
	 * "app" for the main activity, this view when absent), given the action dict.
	 */
	public void execute(Array actions) {
		if (actions == null)
			return;
		for (int i = 0; i < actions.length(); i++) {
			Dictionary action = (Dictionary) actions.optJSONObject(i);
			String target = action.stringValueForKey("target");
			Object receiver = this;
			if ("app".equals(target))
				receiver = pima;
			else if (target != null)
				receiver = pima.getRootView().findID(target);
			try {
				Method m = receiver.getClass().getMethod(action.stringValueForKey("method"), Dictionary.class);
				m.invoke(receiver, action);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Puts view over the top one and slides it in, from the right or from below. */
	public void pushView(View view, boolean animated, boolean horizontal) {
		int w = getWidth(), h = getHeight();
		addView(view);
		stack.push(view);
		if (animated)
			view.layout(horizontal ? w : 0, horizontal ? 0 : h, horizontal ? 2 * w : w, horizontal ? h : 2 * h);
		slide(view, 0, 0, w, h, animated, false);
	}

	/** Slides the top pushed view out, the way it came, and removes it. */
	public void popView(boolean animated, boolean horizontal) {
		if (stack.isEmpty())
			return;
		View view = stack.pop();
		int w = getWidth(), h = getHeight();
		slide(view, horizontal ? w : 0, horizontal ? 0 : h, horizontal ? 2 * w : w, horizontal ? h : 2 * h, animated, true);
	}

	void slide(final View view, int l, int t, int r, int b, boolean animated, final boolean remove) {
		ReplaceAnimation anim = new ReplaceAnimation(view, l, t, r, b, animated ? animSpeed : 0);
		if (!animated) {
			if (remove)
				removeView(view);
			return;
		}
		animationCount++;
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation a) {
			}

			public void onAnimationRepeat(Animation a) {
			}

			public void onAnimationEnd(Animation a) {
				animationCount--;
				if (remove)
					post(new Runnable() {
						public void run() {
							removeView(view);
						}
					});
			}
		});
		view.startAnimation(anim);
	}

	/** Pushes the view that the dict describes under "view". */
	public void push_view(Dictionary d) {
		View view = getObject(getContext(), d.getDictionary("view"), pima);
		if (view != null)
			pushView(view, true, true);
	}

	public void pop_view(Dictionary d) {
		popView(true, true);
	}

	public void removeAllSubviews() {
		removeAllViews();
		stack.clear();
	}
}

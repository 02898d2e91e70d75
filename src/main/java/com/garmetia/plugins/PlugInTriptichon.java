/*
 * Lays out a left and a right panel under a top panel that slides sideways to uncover either one.
 * There is a portrait top view and an optional landscape one, and each action works on
 * top_landscapeview while it is visible and on xtopview otherwise. Touches in the band with y
 * under Dictionary.oh are intercepted and become a horizontal drag in onTouchEvent, kept between
 * MIN_X() and MAX_X(). On release, and in the show, toggle and snap commands, newX is set and
 * startAnim slides to it; the layout is committed when the animation ends. The inherited
 * animationCount blocks touch handling and these commands while a slide runs, and back and
 * canLeaveApp also pop the root container's page stack.
 */
package com.garmetia.plugins;

import android.content.Context;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

public class PlugInTriptichon extends PlugInView {
	int hiddenHeight;
	PlugInView home_button, home_button_landscape;
	PlugInView leftview, xtopview, top_landscapeview, rightview;
	PlugInView splashscreen;
	/**
	 * Touch position recorded on ACTION_DOWN. During a horizontal drag, hotspotx is moved to the
	 * current X after each step, so every move uses only the distance since the last step.
	 */
	float hotspoty = 0, hotspotx = 0;
	/**
	 * dragDistance holds only a sign (-1, 0 or 1), taken from the first move that fixed the
	 * direction. newX is the left edge that the running or next slide ends at.
	 */
	int dragDistance = 0, newY = 0, newX = 0, dragDirection = 0;
	boolean detectDrag = false, indrag = false;
	/**
	 * Left edge of the top view when the gesture began or the last slide was aimed. A drag may not
	 * carry the view past 0 to the side opposite this value.
	 */
	int startLeft;
	static final int DIRECTION_X = 1;
	static final int DIRECTION_Y = -1;
	static final int DIRECTION_UNDECIDED = 0;
	long startTime = 0;
	/**
	 * Left edge of the top view with the left panel fully open: the left panel's width, or 0 when
	 * there is none.
	 */
	int MAX_X() {
		int ret = 0;

		if (leftview != null)
			ret = leftview.getWidth();

		return ret;
	}

	int MID_X() {
		return 0;
	}

	/**
	 * Left edge of the top view with the right panel fully open: minus the right panel's width,
	 * e.g. -200 for a 200 px panel, or 0 without one.
	 */
	int MIN_X() {
		int ret = 0;

		if (rightview != null)
			ret = -rightview.getWidth();

		return ret;
	}

	public PlugInTriptichon(Context context) {
		super(context);
	}

	public void afterInit(Dictionary dict) {

		// Children are added right, left, top, landscape top, then splashscreen, so in default
		// drawing order the top views cover the side panels and the splash screen covers
		// everything.
		rightview = (PlugInView) getObject(getContext(),
				dict.getDictionary("rightview"),
				getPlugInMainActivity());
		if (rightview != null)
			addView(rightview);

		leftview = (PlugInView) getObject(getContext(),
				dict.getDictionary("leftview"),
				getPlugInMainActivity());
		if (leftview != null)
			addView(leftview);

		xtopview = (PlugInView) getObject(getContext(),
				dict.getDictionary("topview"),
				getPlugInMainActivity());
		if (xtopview != null)
			addView(xtopview);

		top_landscapeview = (PlugInView) getObject(getContext(),
				dict.getDictionary("topview_landscape"),
				getPlugInMainActivity());
		if (top_landscapeview != null)
			addView(top_landscapeview);

		if (xtopview != null)
			home_button = (PlugInView) xtopview.findID("home");

		if (top_landscapeview != null)
			home_button_landscape = (PlugInView) top_landscapeview.findID("home");

		// Pivot at the button's centre, e.g. (20, 20) for a 40 by 40 button, for the angle set
		// while sliding.
		if (home_button != null)
			home_button.setPivot(home_button.getWidth() / 2,
					home_button.getHeight() / 2);

		// Starts with the bar shown and the header label hidden. back() later swaps them depending
		// on whether header text remains.
		PlugInView balken = (PlugInView) findID("balken");
		PlugInLabel headerlabel = (PlugInLabel) findID("headerlabel");
		balken.setVisibility(View.VISIBLE);
		headerlabel.setVisibility(View.INVISIBLE);

		splashscreen = (PlugInView) getObject(getContext(),
				dict.getDictionary("splashscreen"),
				getPlugInMainActivity());
		if (splashscreen != null)
			addView(splashscreen);
	}

	/**
	 * Decides whether a touch is taken from the children: a down in the top band away from the
	 * view's side margins, or a press held in place for 500 ms. Once a drag runs, every event is
	 * taken.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean ret = true;
		if (super.onInterceptTouchEvent(ev) == true)
			ret = true;
		else {
			if (indrag == true)
				ret = true;
			else {

				// While a slide animates, touches are left to the children.
				if (animationCount != 0)
					ret = false;
				else {
					if (ev.getAction() == MotionEvent.ACTION_DOWN) {
						startTime = System.currentTimeMillis();
						hotspoty = ev.getY();
						hotspotx = ev.getX();
						// Down events are intercepted only in the band above Dictionary.oh and
						// only between the margins measured from each edge of the top view.
						if (ev.getY() < Dictionary.oh) {

							if (top_landscapeview != null
									&& top_landscapeview.getVisibility() == View.VISIBLE) {
								if (ev.getX() < top_landscapeview.getLeft()
										+ Dictionary.oh)
									return false;
								if (ev.getX() > top_landscapeview.getLeft()
										+ Dictionary.w - Dictionary.ow)
									return false;
							}
							
								if (ev.getX() < xtopview.getLeft()
										+ Dictionary.oh){
									ret = false;
								}else{
								if (ev.getX() > xtopview.getLeft()
										+ Dictionary.w - Dictionary.ow)
									ret = false;}
						} else
							ret = false;

					} else {
						if (ev.getAction() == MotionEvent.ACTION_MOVE) {
							// Moves within 500 ms of the down go to the children, so quick swipes
							// and taps inside the content are not taken.
							if ((System.currentTimeMillis() - startTime) < 500)
								return false;

							if (top_landscapeview != null
									&& top_landscapeview.getVisibility() == View.VISIBLE) {
								if (ev.getX() < top_landscapeview.getLeft()
										+ Dictionary.ow)
									return false;
								if (ev.getX() > top_landscapeview.getLeft()
										+ Dictionary.w - Dictionary.ow)
									return false;
							}
							
							if (ev.getX() < xtopview.getLeft()
									+ Dictionary.ow)
								return false;
							if (ev.getX() > xtopview.getLeft()
									+ Dictionary.w - Dictionary.ow)
								return false;

							float y = (ev.getY() - hotspoty);
							float x = (ev.getX() - hotspotx);

							// After 500 ms, a finger still within 10 px of the down point starts a
							// drag. For example, a down at (100, 20) and a move to (104, 23) is 5
							// px away, so indrag is set.
							if (Math.sqrt(x * x + y * y) < 10) {

								if (top_landscapeview != null
										&& top_landscapeview.getVisibility() == View.VISIBLE)
									startLeft = top_landscapeview.getLeft();
								else
									startLeft = xtopview.getLeft();

								indrag = true;
								dragDistance = 0;
								dragDirection = DIRECTION_UNDECIDED;
							}
						}
						// Any non-down event is intercepted only while a drag is running
						ret = indrag;
					}
				}

			}
		}
		return ret;
	}

	/**
	 * Moves the visible top view with the finger and, on release, animates it to closed, fully
	 * open or back. It uses the hotspot recorded by onInterceptTouchEvent.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ret = false;

		if (animationCount != 0)
			;
		else {
			// Starts a drag from the top view's current left edge. The direction stays undecided
			// until the finger has travelled more than 10 px.
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				if (top_landscapeview != null
						&& top_landscapeview.getVisibility() == View.VISIBLE)
					startLeft = top_landscapeview.getLeft();
				else
					startLeft = xtopview.getLeft();

				indrag = true;
				dragDistance = 0;
				dragDirection = DIRECTION_UNDECIDED;
				ret = true;

			} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				float x, y;

				if (indrag) {
					y = (ev.getY() - hotspoty);
					x = (ev.getX() - hotspotx);

					// The direction is fixed once, on the first move past 10 px. For example, a
					// delta of (12, -5) gives DIRECTION_X with dragDistance 1, and (3, -15) gives
					// DIRECTION_Y.
					if (dragDirection == DIRECTION_UNDECIDED)
						if (Math.sqrt(x * x + y * y) > 10) {

							if (Math.abs(x) > Math.abs(y)) {
								if (x != 0)
									dragDirection = DIRECTION_X;
							} else {
								if (y != 0)
									dragDirection = DIRECTION_Y;
							}

							// Once the gesture is a drag, buttons pressed by the down are
							// released.
							getPlugInMainActivity().getRootView()
									.unpressButtons();

							if (x < 0)
								dragDistance = -1;
							if (x > 0)
								dragDistance = 1;
						}

					// x becomes the candidate new left edge: the current left plus the movement
					// since the last step.
					if (dragDirection == DIRECTION_X) {

						if (top_landscapeview != null
								&& top_landscapeview.getVisibility() == View.VISIBLE)
							x = top_landscapeview.getLeft() + x;
						else
							x = xtopview.getLeft() + x;

						// A view that started open on one side stops at 0 rather than passing
						// straight through to the other side.
						if (startLeft > 0 && x < 0)
							x = 0;
						if (startLeft < 0 && x > 0)
							x = 0;

						// Clamped to the open positions. With a 250 px left panel and a 200 px
						// right panel, x = 300 becomes 250 and x = -260 becomes -200.
						if (x > MAX_X())
							x = MAX_X();
						if (x < MIN_X())
							x = MIN_X();

						// Move the hotspot to the current touch position
						hotspotx += ev.getX() - hotspotx;

						// Without a right panel the view cannot move left of the closed position.
						if (x < 0 && rightview == null)
							x = 0;

						// Only the panel on the side being uncovered is shown, and at 0 both are
						// hidden.
						if (x > 0) {
							if (leftview != null)
								leftview.setVisibility(View.VISIBLE);

							if (rightview != null)
								rightview.setVisibility(View.INVISIBLE);
						}
						else if (x < 0) {
							if (leftview != null)
								leftview.setVisibility(View.INVISIBLE);

							if (rightview != null)
								rightview.setVisibility(View.VISIBLE);
						} else {
							if (leftview != null)
								leftview.setVisibility(View.INVISIBLE);

							if (rightview != null)
								rightview.setVisibility(View.INVISIBLE);
						}

						if (top_landscapeview != null
								&& top_landscapeview.getVisibility() == View.VISIBLE)
							top_landscapeview.layoutWH((int) x,
									top_landscapeview.getTop(),
									top_landscapeview.getWidth(),
									top_landscapeview.getHeight());
						else
							xtopview.layoutWH((int) x, xtopview.getTop(),
									xtopview.getWidth(), xtopview.getHeight());

						if (top_landscapeview != null
								&& top_landscapeview.getVisibility() == View.VISIBLE)
							top_landscapeview.invalidate();
						else
							xtopview.invalidate();

						if (home_button != null) {
							// The angle follows the open fraction, e.g. x = 125 with MAX_X() = 250
							// gives 180 * 0.5 = 90.
							float angle = (float) (int) x
									/ (float) MAX_X();

							home_button.angle = 180 * angle;
							home_button.invalidate();
						}
					}
					// Vertical drags are taken but move nothing.
					if (dragDirection == DIRECTION_Y) {
					}
				}
				ret = true;
			} else if (ev.getAction() == MotionEvent.ACTION_UP
					|| ev.getAction() == MotionEvent.ACTION_CANCEL) {
				if (indrag) {
					if (dragDirection == DIRECTION_X) {
						boolean ok = false;

						// A release within Dictionary.ow of 0 on either side snaps the view
						// closed.
						if (top_landscapeview != null
								&& top_landscapeview.getVisibility() == View.VISIBLE) {
							if (top_landscapeview.getLeft() > -Dictionary.ow
									&& top_landscapeview.getLeft() < Dictionary.ow) {
								snapTopView(null);
								ok = true;
							}

						} else if (xtopview.getLeft() > -Dictionary.ow
								&& xtopview.getLeft() < Dictionary.ow) {
							snapTopView(null);
							ok = true;
						}

						if (ok == false) {

							// Otherwise the first drag direction decides the end. A rightward drag
							// that began with the right panel open closes it, and any other
							// rightward drag opens the left panel fully. For example, startLeft 0
							// and a release at 90 gives newX = MAX_X().
							if (dragDistance > 0) {
								dragDistance = 0;
								if (startLeft < 0)
									newX = 0;
								else
									newX = MAX_X();
								if (newX != 0) {
									if (leftview != null)
										leftview.setVisibility(View.VISIBLE);

									if (rightview != null)
										rightview.setVisibility(View.INVISIBLE);
								}

								if (top_landscapeview != null
										&& top_landscapeview.getVisibility() == View.VISIBLE) {
									startAnim(new TranslateAnimation(0,
											(newX - top_landscapeview
													.getLeft()), 0, 0));
								} else {
									startAnim(new TranslateAnimation(0,
											(newX - xtopview
													.getLeft()), 0, 0));

								}
							}
							// Mirror case: a leftward drag closes an open left panel, or else
							// opens the right panel to MIN_X().
							if (dragDistance < 0) {
								dragDistance = 0;
								if (startLeft > 0)
									newX = 0;
								else
									newX = MIN_X();
								if (newX != 0) {
									if (leftview != null)
										leftview.setVisibility(View.INVISIBLE);

									if (rightview != null)
										rightview.setVisibility(View.VISIBLE);
								}

								if (top_landscapeview != null
										&& top_landscapeview.getVisibility() == View.VISIBLE) {
									startAnim(new TranslateAnimation(0,
											(newX - top_landscapeview
													.getLeft()), 0, 0));
								} else {
									startAnim(new TranslateAnimation(0,
											(newX - xtopview
													.getLeft()), 0, 0));
								}
							}
						}
					}
				}
				// Every up or cancel ends the drag, whether or not a slide was started.
				indrag = false;
				if (indrag)
				{
					dragDirection = DIRECTION_UNDECIDED;
					dragDistance = 0;
				}
				ret = true;
			} else
				ret = true;
		}
		return ret;
	}

	/**
	 * Does nothing while another animation runs. Duration grows with the remaining distance:
	 * animSpeed 600, 300 px, width 600 gives 600 * 300 / 600 / 2 = 150 ms. It is rounded up, so
	 * any way takes at least 1 ms and the view ends at newX.
	 */
	public void startAnim(TranslateAnimation anim) {
		if (animationCount == 0) {
			if (anim != null) {
				// startLeft takes the target, so the next drag is clamped relative to where this
				// slide ends.
				startLeft = newX;

				// Duration scales with the distance still to travel
				int dur;
				if (top_landscapeview != null
						&& top_landscapeview.getVisibility() == View.VISIBLE) {
					int way = Math.abs(newX - top_landscapeview.getLeft());
					dur = (animSpeed * way + 2 * getWidth() - 1) / getWidth() / 2;
				} else {
					int way = Math.abs(newX - xtopview.getLeft());
					dur = (animSpeed * way + 2 * getWidth() - 1) / getWidth() / 2;
				}
				anim.setDuration(dur);

				anim.setRepeatCount(0);
				// Keeps the home button's angle in step with the slide. It interpolates linearly
				// by the raw input between xtopview's layout left, which the translation does not
				// change, and newX.
				anim.setInterpolator(new DecelerateInterpolator(1f) {
					@Override
					public float getInterpolation(float input) {
						float ret = super.getInterpolation(input);

						// Rotate the home button along with the sliding top view
						if (home_button != null) {
							float newLeft = newX;
							float oldLeft = xtopview.getLeft();
							float way = newLeft - oldLeft;
							way = oldLeft + way * input;

							home_button.angle = 180 * way / MAX_X();
							home_button.invalidate();
						}

						return ret;
					}
				});

				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// A TranslateAnimation only shifts drawing, so the view is laid out at
						// newX here to make the move real.
						if (top_landscapeview != null
								&& top_landscapeview.getVisibility() == View.VISIBLE) {
							top_landscapeview.layoutWH(newX,
									top_landscapeview.getTop(),
									top_landscapeview.getWidth(),
									top_landscapeview.getHeight());
							top_landscapeview.invalidate();
						} else {
							xtopview.layoutWH(newX, xtopview.getTop(),
									xtopview.getWidth(), xtopview.getHeight());
							xtopview.invalidate();
						}

						// Closed: both side panels are hidden.
						if (newX == 0) {
							if (leftview != null)
								leftview.setVisibility(View.INVISIBLE);

							if (rightview != null)
								rightview.setVisibility(View.INVISIBLE);
						}

						if (home_button != null) {
							float angle = (float) newX
									/ MAX_X();

							home_button.angle = 180 * angle;
							home_button.invalidate();
						}

						// A 1 ms zero-offset animation replaces the finished one, and the
						// visibility toggle invalidates the view so it is drawn from its new
						// layout position.
						TranslateAnimation retAnim = new TranslateAnimation(0,
								0, 0, 0);
						retAnim.setDuration(1);

						if (top_landscapeview != null
								&& top_landscapeview.getVisibility() == View.VISIBLE) {
							top_landscapeview.setAnimation(retAnim);
							top_landscapeview.setVisibility(View.INVISIBLE);
							top_landscapeview.setVisibility(View.VISIBLE);
						} else {
							xtopview.setAnimation(retAnim);
							xtopview.setVisibility(View.INVISIBLE);
							xtopview.setVisibility(View.VISIBLE);
						}

						// Frees the gate taken in startAnim and ends any drag.
						animationCount--;
						indrag = false;
					}
				});

				// animationCount rises only when an animation is really attached, matching the
				// decrement in onAnimationEnd. Only a way of 0 gives a zero duration: nothing is
				// attached, as nothing moves.
				if (top_landscapeview != null
						&& top_landscapeview.getVisibility() == View.VISIBLE) {
					if (anim.getDuration() > 0) {
						animationCount++;
						top_landscapeview.setAnimation(anim);
					}
					top_landscapeview.setVisibility(View.INVISIBLE);
					top_landscapeview.setVisibility(View.VISIBLE);
				} else {
					if (anim.getDuration() > 0) {
						animationCount++;
						xtopview.setAnimation(anim);
					}
					xtopview.setVisibility(View.INVISIBLE);
					xtopview.setVisibility(View.VISIBLE);
				}
			}

		}
	}

	/**
	 * Slides the visible top view to 0, closing whichever panel is open.
	 */
	public void snapTopView(Dictionary params) {
		if (animationCount == 0) {
			newX = 0;
			indrag = false;

			if (top_landscapeview != null
					&& top_landscapeview.getVisibility() == View.VISIBLE) {
				startAnim(new TranslateAnimation(0,
						(newX - top_landscapeview.getLeft()), 0, 0));
			} else {
				startAnim(new TranslateAnimation(0,
						(newX - xtopview.getLeft()), 0, 0));
			}
		}

	}

	/**
	 * Opens the left panel unless it is already fully open, in which case it closes. For example,
	 * left 0 < 250 calls showLeft, and left 250 calls snapTopView.
	 */
	public void toggleLeft(Dictionary params) {
		if (animationCount == 0) {
			indrag = false;
			if (top_landscapeview != null
					&& top_landscapeview.getVisibility() == View.VISIBLE) {
				if (top_landscapeview.getLeft() < MAX_X())

					showLeft(null);
				else
					snapTopView(null);
			} else {
				if (xtopview.getLeft() < MAX_X())

					showLeft(null);
				else
					snapTopView(null);
			}
		}
	}

	/**
	 * Shows the left panel and hides the right one before the slide, so the uncovered area is
	 * already drawn, then animates to MAX_X().
	 */
	public void showLeft(Dictionary params) {
		if (animationCount == 0) {
			indrag = false;
			if (rightview != null)
				rightview.setVisibility(View.INVISIBLE);

			if (leftview != null)
				leftview.setVisibility(View.VISIBLE);
			newX = MAX_X();

			if (top_landscapeview != null
					&& top_landscapeview.getVisibility() == View.VISIBLE) {
				startAnim(new TranslateAnimation(0,
						(newX - top_landscapeview.getLeft()), 0, 0));
			} else {
				startAnim(new TranslateAnimation(0,
						(newX - xtopview.getLeft()), 0, 0));

			}
		}
	}

	public void toggleRight(Dictionary params) {
		if (animationCount == 0) {
			indrag = false;
			if (top_landscapeview != null
					&& top_landscapeview.getVisibility() == View.VISIBLE) {
				// Compares against MIN_X(), the open right panel's edge.
				if (top_landscapeview.getLeft() > MIN_X())

					showRight(null);
				else
					snapTopView(null);
			} else {
				if (xtopview.getLeft() > MIN_X())

					showRight(null);
				else
					snapTopView(null);
			}
		}

	}

	/**
	 * Returns true only when the top view is closed and the root container's stack is empty.
	 * Otherwise it does one step, closing the panel first and then going back one page, and
	 * returns false.
	 */
	public boolean canLeaveApp() {
		boolean ret = false;

		if (top_landscapeview != null
				&& top_landscapeview.getVisibility() == View.VISIBLE) {
			if (top_landscapeview.getLeft() != 0) {
				snapTopView(null);
				ret = false;
			} else
				ret = true;
		} else {
			if (xtopview.getLeft() != 0) {
				snapTopView(null);
				ret = false;
			} else
				ret = true;
		}

		if (ret == true) {
			PlugInView topview = (PlugInView) getPlugInMainActivity()
					.getRootView().findID("topview");
			if (topview != null) {
				PlugInView container = (PlugInView) topview.findID("container");
				if (container != null) {
					if (container.stack.size() > 0) {
						back(null);
						ret = false;
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Goes back one page: it pops the header text, chooses between header and bar by whether text
	 * remains, and pops the container in the root's topview.
	 */
	public void back(Dictionary dict) {
		if (animationCount == 0) {
			indrag = false;
			PlugInView balken = (PlugInView) getPlugInMainActivity()
					.getRootView().findID("balken");

			PlugInLabel headerlabel = (PlugInLabel) getPlugInMainActivity()
					.getRootView().findID("headerlabel");
			if (headerlabel != null)
				headerlabel.popText();

			// Any remaining header text is shown in place of the bar, and with none left the bar
			// returns.
			if (headerlabel.getText().length() > 0) {
				balken.setVisibility(View.INVISIBLE);
				headerlabel.setVisibility(View.VISIBLE);
			} else {
				balken.setVisibility(View.VISIBLE);
				headerlabel.setVisibility(View.INVISIBLE);
			}

			PlugInView topview = (PlugInView) getPlugInMainActivity()
					.getRootView().findID("topview");
			if (topview != null) {
				PlugInView container = (PlugInView) topview.findID("container");
				if (container != null) {
					// Checked before popView: popping the last pushed page returns to the root.
					if (container.stack.size() <= 1) {
						PlugInView home = (PlugInView) topview.findID("home");
						if (home != null)
							home.show();
						PlugInView back = (PlugInView) topview.findID("back");
						if (back != null)
							back.hide();
						PlugInView home_2 = (PlugInView) topview
								.findID("home_2");
						if (home_2 != null)
							home_2.show();
						PlugInView back_2 = (PlugInView) topview
								.findID("back_2");
						if (back_2 != null)
							back_2.hide();
					}
					container.popView(true, true);
				}
			}

		}
	}

	/**
	 * Mirror of showLeft: it shows the right panel, hides the left one and animates to MIN_X().
	 */
	public void showRight(Dictionary params) {
		if (animationCount == 0) {
			indrag = false;

			if (rightview != null)
				rightview.setVisibility(View.VISIBLE);

			if (leftview != null)
				leftview.setVisibility(View.INVISIBLE);

			newX = MIN_X();

			if (top_landscapeview != null
					&& top_landscapeview.getVisibility() == View.VISIBLE) {
				startAnim(new TranslateAnimation(0,
						(newX - top_landscapeview.getLeft()), 0, 0));
			} else {
				startAnim(new TranslateAnimation(0,
						(newX - xtopview.getLeft()), 0, 0));

			}

		}
	}

	/**
	 * Swaps the top views when a landscape one exists and reapplies this view's frame. It then
	 * forwards the change to children that implement PlugInProtocoll and resets the visible top
	 * view to closed with a home angle of 0.
	 */
	public void orientationChanged(int orientation) {
		indrag = false;

		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			if (top_landscapeview != null) {
				top_landscapeview.setVisibility(View.VISIBLE);

				xtopview.setVisibility(View.INVISIBLE);
			}
		}

		if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			if (top_landscapeview != null) {
				top_landscapeview.setVisibility(View.INVISIBLE);

				xtopview.setVisibility(View.VISIBLE);
			}

		}

		if (getDict() != null)
			setFrame(getDict().frameValueForKey("frame"));

		// Children are updated before the top view is reset, so the reset reads the sizes set by
		// their handling.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);

			if (child instanceof PlugInProtocoll) {
				PlugInProtocoll piv = (PlugInProtocoll) child;

				piv.orientationChanged(orientation);
			}
		}

		// Placed at (0, 0), closed, without animation. animationCount is left unchanged.
		if (top_landscapeview != null
				&& top_landscapeview.getVisibility() == View.VISIBLE)
			top_landscapeview.layoutWH(0, 0, top_landscapeview.getWidth(),
					top_landscapeview.getHeight());
		else
			xtopview.layoutWH(0, 0, xtopview.getWidth(), xtopview.getHeight());
		newX = 0;

		if (home_button != null) {
			float angle = (float) newX / MAX_X();

			home_button.angle = 180 * angle;
			home_button.invalidate();
		}
	}
}

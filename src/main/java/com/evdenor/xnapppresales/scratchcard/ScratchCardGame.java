/*
 * Plays a three-reel spinner animation by feeding synthetic drag gestures into the reels from
 * timers, then draws a random scratch card from the store and opens the card screen for it. A tap
 * on the start button schedules three repeating reel tasks and one stop task. Each reel task posts
 * to the UI thread and steps its own counter through a downward drag on one reel. The stop task
 * cancels every timer, reloads the cards, picks one at random and passes its fields to the card
 * screen. When that screen returns, the card held in the static field is updated and saved, so
 * onCreate must have set spinnerAdapter and cardManager before any tap.
 */
package com.evdenor.xnapppresales.scratchcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import app.data.AppSettings;
import app.data.CustomerData;
import app.data.RouteSession;
import app.data.ScratchCardStore;
import app.data.TransactionRecord;
import app.data.VisitSession;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ScratchCardGame extends Activity {

	public ScratchCardSpinnerAdapter spinnerAdapter;
	public Timer firstReelTimer;
	public Timer secondReelTimer;
	public Timer thirdReelTimer;
	public Timer stopTimer;
	public ScratchCardStore cardManager;
	/**
	 * Static so that onActivityResult can read the card the stop task drew; it is assigned only
	 * when the store holds at least one card.
	 */
	public static ScratchCardStore.ScratchCard selectedCard;

	/**
	 * Passed to startActivityForResult and matched in onActivityResult, where the parameter of the
	 * same name hides it, hence this.requestCode there.
	 */
	public int requestCode = 1;

	/**
	 * Each step counter runs 0 to 10: DOWN at y=60, eight MOVEs 20 px apart up to y=220, UP at
	 * y=240, then one idle tick that resets to 0, so every reel repeats an 11-tick drag.
	 */
	public int firstReelStep = 0;

	public int thirdReelStep = 0;

	public int secondReelStep = 0;

	/**
	 * Read from the launching intent's "Intent_TransactionType" extra and forwarded unchanged to
	 * the card screen.
	 */
	public int transactionType = 0;

	/**
	 * Drives reel 0 of the adapter; at a 15 ms period one 11-tick drag cycle takes about 165 ms,
	 * and the other two tasks differ only in their counter and reel index.
	 */
	public TimerTask firstReelTask = new TimerTask() {
		@Override
		public void run() {
			// Timer ticks arrive on the timer's own thread, while views may only be touched on the
			// UI thread, so each tick posts its work there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					boolean condition = true;
					if (firstReelStep == 0) {
						spinnerAdapter.sendTouchEvent(MotionEvent.ACTION_DOWN, 10, 60, 0);
					} else if (firstReelStep == 1) {
						spinnerAdapter.sendTouchEvent(MotionEvent.ACTION_MOVE, 10, 80, 0);
					} else if (firstReelStep == 2) {
						spinnerAdapter.sendTouchEvent(MotionEvent.ACTION_MOVE, 10, 100, 0);
					} else if (firstReelStep == 3) {
						spinnerAdapter.sendTouchEvent(MotionEvent.ACTION_MOVE, 10, 120, 0);
					} else if (firstReelStep == 4) {
						spinnerAdapter.sendTouchEvent(MotionEvent.ACTION_MOVE, 10, 140, 0);
					} else if (firstReelStep == 5) {
						spinnerAdapter.sendTouchEvent(MotionEvent.ACTION_MOVE, 10, 160, 0);
					} else if (firstReelStep == 6) {
						spinnerAdapter.sendTouchEvent(MotionEvent.ACTION_MOVE, 10, 180, 0);
					} else if (firstReelStep == 7) {
						spinnerAdapter.sendTouchEvent(MotionEvent.ACTION_MOVE, 10, 200, 0);
					} else if (firstReelStep == 8) {
						spinnerAdapter.sendTouchEvent(MotionEvent.ACTION_MOVE, 10, 220, 0);
					} else if (firstReelStep == 9) {
						spinnerAdapter.sendTouchEvent(MotionEvent.ACTION_UP, 10, 240, 0);
					} else if (firstReelStep == 10) {
						// The counter stays at 0 after this tick, so the next tick starts a fresh
						// drag with ACTION_DOWN.
						firstReelStep =0;
						condition = false;
					} else {
						condition = false;
					}
					if (condition) {
						firstReelStep++;
					}
				}
			});
		}
	};

	/**
	 * Drives reel 2; it is scheduled last, 500 ms after the tap.
	 */
	public TimerTask thirdReelTask = new TimerTask() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					boolean condition = true;
					if (thirdReelStep == 0) {
						spinnerAdapter.sendTouchEvent(MotionEvent.ACTION_DOWN, 10, 60, 2);
					} else if (thirdReelStep == 1) {
						spinnerAdapter.sendTouchEvent(MotionEvent.ACTION_MOVE, 10, 80, 2);
					} else if (thirdReelStep == 2) {
						spinnerAdapter.sendTouchEvent(MotionEvent.ACTION_MOVE, 10, 100, 2);
					} else if (thirdReelStep == 3) {
						spinnerAdapter.sendTouchEvent(MotionEvent.ACTION_MOVE, 10, 120, 2);
					} else if (thirdReelStep == 4) {
						spinnerAdapter.sendTouchEvent(MotionEvent.ACTION_MOVE, 10, 140, 2);
					} else if (thirdReelStep == 5) {
						spinnerAdapter.sendTouchEvent(MotionEvent.ACTION_MOVE, 10, 160, 2);
					} else if (thirdReelStep == 6) {
						spinnerAdapter.sendTouchEvent(MotionEvent.ACTION_MOVE, 10, 180, 2);
					} else if (thirdReelStep == 7) {
						spinnerAdapter.sendTouchEvent(MotionEvent.ACTION_MOVE, 10, 200, 2);
					} else if (thirdReelStep == 8) {
						spinnerAdapter.sendTouchEvent(MotionEvent.ACTION_MOVE, 10, 220, 2);
					} else if (thirdReelStep == 9) {
						spinnerAdapter.sendTouchEvent(MotionEvent.ACTION_UP, 10, 240, 2);
					} else if (thirdReelStep == 10) {
						thirdReelStep =0;
						condition = false;
					} else {
						condition = false;
					}
					if (condition) {
						thirdReelStep++;
					}
				}
			});
		}
	};

	/**
	 * Drives reel 1, scheduled at 300 ms, between the other two reels.
	 */
	public TimerTask secondReelTask = new TimerTask() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					boolean condition = true;
					if (secondReelStep == 0) {
						spinnerAdapter.sendTouchEvent(MotionEvent.ACTION_DOWN, 10, 60, 1);
					} else if (secondReelStep == 1) {
						spinnerAdapter.sendTouchEvent(MotionEvent.ACTION_MOVE, 10, 80, 1);
					} else if (secondReelStep == 2) {
						spinnerAdapter.sendTouchEvent(MotionEvent.ACTION_MOVE, 10, 100, 1);
					} else if (secondReelStep == 3) {
						spinnerAdapter.sendTouchEvent(MotionEvent.ACTION_MOVE, 10, 120, 1);
					} else if (secondReelStep == 4) {
						spinnerAdapter.sendTouchEvent(MotionEvent.ACTION_MOVE, 10, 140, 1);
					} else if (secondReelStep == 5) {
						spinnerAdapter.sendTouchEvent(MotionEvent.ACTION_MOVE, 10, 160, 1);
					} else if (secondReelStep == 6) {
						spinnerAdapter.sendTouchEvent(MotionEvent.ACTION_MOVE, 10, 180, 1);
					} else if (secondReelStep == 7) {
						spinnerAdapter.sendTouchEvent(MotionEvent.ACTION_MOVE, 10, 200, 1);
					} else if (secondReelStep == 8) {
						spinnerAdapter.sendTouchEvent(MotionEvent.ACTION_MOVE, 10, 220, 1);
					} else if (secondReelStep == 9) {
						spinnerAdapter.sendTouchEvent(MotionEvent.ACTION_UP, 10, 240, 1);
					} else if (secondReelStep == 10) {
						secondReelStep =0;
						condition = false;
					} else {
						condition = false;
					}
					if (condition) {
						secondReelStep++;
					}
				}
			});
		}
	};

	/**
	 * Runs once, 4000 ms after the tap, and ends the spin by drawing the card.
	 */
	public TimerTask stopTask = new TimerTask() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// Cancelling every task and timer first stops further touch events
						// reaching the reels once the card is chosen; cancelling stopTimer from
						// inside its own task ends that timer's thread as well.
						firstReelTask.cancel();
						secondReelTask.cancel();
						thirdReelTask.cancel();
						firstReelTimer.cancel();
						secondReelTimer.cancel();
						thirdReelTimer.cancel();
						stopTask.cancel();
						stopTimer.cancel();
						// The list is reloaded right before the draw, so the pick is made from the
						// store's current contents.
						cardManager.loadScratchCards();
						int index;
						// With a null or empty list the screen closes with RESULT_CANCELED and no
						// card screen opens; with 5 cards, nextInt(5) yields an index from 0 to 4.
						if (cardManager.scratchCards != null && cardManager.scratchCards.size() != 0) {
							index = new Random().nextInt(cardManager.scratchCards.size());
						} else {
							ScratchCardGame.this.setResult(RESULT_CANCELED);
							finish();
							return;
						}
						
						// Restores the normal button background that onBtnStartSlot swapped to
						// button_down when the spin began.
						LinearLayout btnStartSlot = (LinearLayout) findViewById(R.id.btnStartSlot);
						btnStartSlot.setBackgroundResource(R.drawable.button);
						
						selectedCard = cardManager.scratchCards.get(index);
						
						// The card value travels as a String, while the number, type, item number
						// and transaction type keep the types their getters and the field return.
						Intent i = new Intent(ScratchCardGame.this, IScratchCard.class);
						i.putExtra("Intent_Number", selectedCard.getScratchCardNo());
						i.putExtra("Intent_Value", String.valueOf(selectedCard.getCardValue()));
						i.putExtra("Intent_CardType", selectedCard.getCardType());
						i.putExtra("Intent_ItemNumber", selectedCard.getItemNumber());
						i.putExtra("Intent_TransactionType", transactionType);
						ScratchCardGame.this.startActivityForResult(i, requestCode);
					} catch (Exception ex) {
						// Any failure here is logged under "task4" and swallowed, leaving this
						// screen open without a card screen.
						FileLogger.logException("task4", ex, getClass().getSimpleName());
					}
				}
			});
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs whatever resultCode the card screen returns: the drawn card always gets status 2
		// and is saved with the route, visit, customer and the transaction the order is saved
		// under next (the route's last transaction key + 1), and this screen reports RESULT_OK.
		if (requestCode == this.requestCode) {
			selectedCard.setCardStatus(2);
			selectedCard.setRouteKey(RouteSession.getRouteKey());
			selectedCard.setVisitKey(VisitSession.getVisitKey());
			selectedCard.setCustomerId(CustomerData.getCustomerId());
			new TransactionRecord(this).loadTransactionKey();
			selectedCard.setTransactionKey(TransactionRecord.transactionKey + 1);
			cardManager.updateScratchCards();
			
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Starts the reels 200 ms apart, at 100, 300 and 500 ms, each ticking every 15 ms, and stops
	 * them all once, 4000 ms after the tap. Each TimerTask field can be scheduled only once per
	 * instance, so another tap is ignored.
	 */
	public void onBtnStartSlot(View v) {
		try {
			if (firstReelTimer != null) {
				return;
			}
			firstReelTimer = new Timer();
			firstReelTimer.schedule(firstReelTask, 100, 15);
			secondReelTimer = new Timer();
			secondReelTimer.schedule(secondReelTask, 300, 15);
			thirdReelTimer = new Timer();
			thirdReelTimer.schedule(thirdReelTask, 500, 15);
			stopTimer = new Timer();
			stopTimer.schedule(stopTask, 4000);
			LinearLayout btnStart = (LinearLayout) findViewById(R.id.btnStartSlot);
			// The pressed background stays until the stop task resets it.
			btnStart.setBackgroundResource(R.drawable.button_down);
		} catch (Exception e) {
			FileLogger.logException("onBtnStartSlot", e, ScratchCardGame.class.getSimpleName());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scratchcard_game);
		
		try {
			FileLogger.writeTaggedLog("onCreate", this.getClass().getSimpleName(), 4, "NAV");
			
			Bundle extra = getIntent().getExtras();
			// If the intent carries no extras this line throws, the catch logs it, and
			// spinnerAdapter and cardManager below are never assigned.
			transactionType = extra.getInt("Intent_TransactionType");
			// The reel tasks send all their touches through this view, so the layout's
			// odometer_spinner must be a ScratchCardSpinnerAdapter.
			spinnerAdapter = (ScratchCardSpinnerAdapter) findViewById(R.id.odometer_spinner);
			cardManager = new ScratchCardStore(this);
			
			// Check licensee type
			if (AppSettings.getLicenseNote().startsWith("UL_"))
				findViewById(R.id.imageView1).setBackgroundResource(R.drawable.bg);
			else
				findViewById(R.id.imageView1).setBackgroundResource(R.drawable.bg_others);
			
		} catch (Exception e) {
			FileLogger.logException("onCreate", e, ScratchCardGame.class.getSimpleName());
		}
	}
}

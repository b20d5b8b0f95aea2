package com.evdenor.xnapppresales.scratchcard;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

/**
 * The drawn scratch card. The game sends the card number, its value (as text), the card type,
 * the item number of a free-good card and the transaction type. The value stays covered until the
 * card is scratched; Done then reports RESULT_OK to the game, which marks the card as used.
 */
public class IScratchCard extends Activity {

	public String cardNumber = "";
	public String cardValue = "";
	public int cardType = 0;
	public int itemNumber = 0;
	public int transactionType = 0;
	public boolean scratched = false;

	public TextView cardNumberView, cardValueView;
	public Button scratchButton, doneButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iscratch_card);
		try {
			FileLogger.writeTaggedLog("onCreate", this.getClass().getSimpleName(), 4, "NAV");
			Bundle extra = getIntent().getExtras();
			if (extra != null) {
				cardNumber = extra.getString("Intent_Number", "");
				cardValue = extra.getString("Intent_Value", "");
				cardType = extra.getInt("Intent_CardType", 0);
				itemNumber = extra.getInt("Intent_ItemNumber", 0);
				transactionType = extra.getInt("Intent_TransactionType", 0);
			}
			cardNumberView = (TextView) findViewById(R.id.txtScratchCardNo);
			cardValueView = (TextView) findViewById(R.id.txtScratchCardValue);
			scratchButton = (Button) findViewById(R.id.btnScratch);
			doneButton = (Button) findViewById(R.id.btnScratchDone);

			cardNumberView.setText(cardNumber);
			cardValueView.setText(getString(R.string.Text_ScratchCardCovered));
			doneButton.setEnabled(false);

			scratchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onScratch();
				}
			});
			doneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(RESULT_OK);
					finish();
				}
			});
		} catch (Exception e) {
			FileLogger.logException("onCreate", e, IScratchCard.class.getSimpleName());
		}
	}

	/** Uncovers the card: its value, with the item number for a free-good card. */
	public void onScratch() {
		scratched = true;
		String text = cardValue;
		if (itemNumber != 0)
			text = cardValue + " (" + itemNumber + ")";
		cardValueView.setText(text);
		scratchButton.setEnabled(false);
		doneButton.setEnabled(true);
	}

	@Override
	public void onBackPressed() {
		// The card is drawn either way; leaving before scratching returns it as not seen.
		setResult(scratched ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}

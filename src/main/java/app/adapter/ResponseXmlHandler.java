/*
 * SAX handler that turns each record element into an array of KeyValue pairs, one slot per
 * requested child tag, and adds each finished array to the application's itemBatches list.
 * startElement opens a record on rootTag and arms the slot of a matching child, characters appends
 * text to every armed slot, and endElement disarms and trims that slot; closing rootTag stores the
 * record. Building a handler clears itemBatches, so each new handler starts from an empty list.
 */
package app.adapter;

import android.content.Context;

import app.model.KeyValue;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ResponseXmlHandler extends DefaultHandler {

	public boolean[] tagFound;
	public boolean inRecord;
	public KeyValue[] records;


	public String[] tagNames ;
	public String rootTag ;
	public int recordCount = 0;

	public Context context;



	/**
	 * tags lists the child names to capture, in slot order; recordTag names the element that wraps
	 * one record.
	 */
	public ResponseXmlHandler(Context ctx,String[] tags, String recordTag) {

		super();
		recordCount = 0;

		this.context = ctx;
		this.tagNames = tags;
		this.rootTag = recordTag;
		// A true flag means the parser is inside that child element and its text should be
		// collected.
		tagFound = new boolean [tags.length];
		records = new KeyValue [tags.length];

		for (boolean f : tagFound) f = false;
		((XnappPreSalesMain)this.context.getApplicationContext()).itemBatches.clear();

	}

	public void characters(char[] ch, int start, int length) throws SAXException {

		try
		{
			// Text outside any listed child is ignored; before the first record opens the slots
			// are null, so text there throws and the empty catch drops it.
			for (int i = 0; i < tagFound.length; i++) {
				if (tagFound[i] == true) {
					// SAX may split text across several calls; each call appends to the stored value,
					// which is trimmed when the element closes.
					String value = new String(ch, start, length);
					records[i].key = tagNames[i];
					records[i].value = records[i].value + value;
				}
			}
		}
		 catch (Exception e) {
		}

		 super.characters(ch, start, length);
	}

	public void endDocument() throws SAXException {

		super.endDocument();
	}
	public void endElement(String uri, String localName, String name)  throws SAXException {

		try
		{
			// Closing a child clears every index whose name matches.
			if (!localName.equals(rootTag)) {

				for (int j = 0; j < tagNames.length; j++) {
					if (localName.equals(tagNames[j]) ) {
						tagFound[j] = false;
						if (records[j] != null && records[j].value != null) {
							records[j].value = records[j].value.trim();
						}
					}
				}
			}
			else {

				if (inRecord) {

					//Save the record
					XnappPreSalesMain application = (XnappPreSalesMain)this.context.getApplicationContext();
					// recordCount counts only records that were open when rootTag closed.
					recordCount += 1;
					// The next opening rootTag allocates a fresh array, so the array stored here
					// is not reused for the following record.
					application.itemBatches.add(records);
				}

				inRecord = false;
			}
		} catch (Exception e) {
		}

		super.endElement(uri, localName, name);
	}

	public void startDocument() throws SAXException {
		super.startDocument();

	}

	public void startElement(String uri, String localName, String name, Attributes attributes)  throws SAXException {

		try
		{

			if (localName.equals(rootTag)) {

				// A rootTag nested inside an open record keeps the current slots rather than
				// starting a new array.
				if(!inRecord) {
					records = new KeyValue[tagNames.length];

					for (int i = 0; i< records.length; i ++) {
						records[i] = new KeyValue();
						records[i].key = "";
						records[i].value = "";
					}
				}

				inRecord = true;
			}
			else {

				for (int i = 0; i < tagNames.length; i ++){
					if (localName.equals(tagNames[i]) ){
						tagFound[i] = true;
						if (records[i] != null) {
							// Reopening a listed tag resets its value, so when a child repeats
							// inside one record only its last occurrence is kept.
							records[i].value = "";
						}
					}
				}
			}
		} catch (Exception e) {
		}

		super.startElement(uri, localName, name, attributes);
	}

}

/*
 * Writes one XML voucher file for an order to the root of external storage, named from the
 * document prefix and number plus a timestamp. writeVoucherXml first derives the name and opens
 * the file. It then streams the VoucherXml document: the voucher header and customer, one LineItem
 * per order line, the voucher totals, and the device and salesman activity. The timestamp and
 * running totals live in the public fields, which the method overwrites or adds to as it goes. If
 * opening the file fails, nothing is written; later failures are only logged.
 */
package app.report;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import app.core.model.OrderLines.OrderLine;
import app.data.AppStartup;
import app.data.CustomerData;
import app.data.RouteControlDao;
import app.data.SalesmanRepository;
import app.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

/**
 * 
 * This class writes the voucher XML file of an order.
 * 
 */
public class VoucherXmlWriter {

	public String docPrefix;
	public int docNumber;
	public String timestamp;
	public String timeSuffix;
	public String fileName;

	public double balanceDue = 0;
	public String voucherCode;

	/**
	 * discountTotal and subtotal are only ever added to here, so a second call on the same
	 * instance starts from the previous voucher's sums.
	 */
	public double discountTotal = 0;
	public double subtotal = 0;
	public String itemName;
	/**
	 * Holds the line's unit price, or 0 for a free good, and is written under unitAmount.
	 */
	public double itemDiscount = 0;

	/**
	 * Writes the voucher. Only when selectedPosition equals mStrRemainingXmlPosition and the whole
	 * document was written without error, it sends "prefix-number|" through
	 * AppUtils.sendPrintResult with code 2.
	 */
	public void writeVoucherXml(Context context,
			ArrayList<OrderLine> mOrderLineData, Map<String, String> loadOrderMap,
			int selectedPosition, int mStrRemainingXmlPosition,
			String mTinNo) {

		XmlSerializer serializer;
		FileOutputStream fileOutputStream = null;
		try {
			docPrefix = loadOrderMap.get("DocumentPrefix").trim();
			docNumber = AppUtils.parseIntSafe(loadOrderMap.get("DocumentNumber").trim());
			timestamp = AppUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss");

			// Once stripped, the timestamp is the 14 digits yyyyMMddHHmmss, written as the date
			// element. timeSuffix drops the first two digits, leaving yyMMddHHmmss for the file
			// name.
			if (timestamp != null) {
				if (timestamp.contains("-")) {
					timestamp = timestamp.replaceAll("-", "");
				}
				if (timestamp.contains(":")) {
					timestamp = timestamp.replaceAll(":", "");
				}
				if (timestamp.contains(" ")) {
					timestamp = timestamp.replaceAll("\\s", "");
				}

				timeSuffix = timestamp;
				timeSuffix = timeSuffix.substring(2);

			}
			// For example, prefix INV and number 42 give VOU_INV42_ followed by the 12-digit
			// suffix.
			fileName = "VOU_" + docPrefix + docNumber + "_" + timeSuffix + ".xml";
			String filePath = Environment.getExternalStorageDirectory().getPath() + "/" + fileName;
			final File file1 = new File(filePath);
			// A new file is created. An existing file with the same name, meaning the same
			// document in the same second, is opened in append mode instead.
			if (!file1.exists()) {
				file1.createNewFile();
				fileOutputStream = new FileOutputStream(file1);
			} else {
				fileOutputStream = new FileOutputStream(file1, true);
					fileOutputStream.flush();
			}
		} catch (Exception e) {
			Log.e("Exception", "generateXML");
			return;
		}

		serializer = Xml.newSerializer();
		try {
			serializer.setOutput(fileOutputStream, "UTF-8");

			serializer.startDocument(null, Boolean.TRUE);
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			serializer.startTag(null, "VoucherXml");


			balanceDue = AppUtils.parseDoubleSafe(loadOrderMap.get("BalanceDueAmount"));
			if (RouteControlDao.getRouteType() == 2) {
				voucherCode = "106";
			} else if (RouteControlDao.getRouteType() == 0) {
				voucherCode = "102";
			} else if (RouteControlDao.getRouteType() == 1) {
				voucherCode = "108";
			} else if (RouteControlDao.getRouteType() == 4) {
				voucherCode = "101";
			} else {
				voucherCode = "109";
			}
			int PaymentType = AppUtils.parseIntSafe(loadOrderMap.get("PaymentType"));
			String SalesMode;
			if (PaymentType == 0) {
				SalesMode = "CASH";
			} else {
				SalesMode = "CREDIT";
			}


			serializer.startTag(null, "Voucher");
			// Tag names and values are passed as parallel arrays in matching order.
			serializer = AppUtils.writeXmlTags(serializer, new String[]{"code", "voucherDefnition", "date", "grandTotal", "salesmode"},
					new String[]{docPrefix + docNumber, voucherCode, timestamp, String.valueOf(AppUtils.roundDecimal(balanceDue, AppStartup.getDecimalPlaces())), SalesMode});
			serializer.startTag(null, "customer");
			serializer = AppUtils.writeXmlTags(serializer, new String[]{"code", "name", "TIN"}, new String[]{CustomerData.getCustomerCode(), CustomerData.getCustomerName(), mTinNo});
			serializer.endTag(null, "customer");
			serializer.endTag(null, "Voucher");

			String[] itemLedger = {"unitAmount", "quantity", "totalAmount", "taxType", "taxAmount"};
			String[] itemCode = {"code", "name", "category"};
			String[] lineItem;
			String[] lineValues = {"discount", "additionalCharge"};

			for (int i = 0; i < mOrderLineData.size(); i++) {
				OrderLine orderLine = mOrderLineData.get(i);
				itemName = orderLine.getItemName();
				if (itemName.length() > 38) {
					itemName = itemName.substring(0, 38);
				}
				itemDiscount  = 0.00;
				if(!(orderLine.getFreeGoodFlag() == 1)){
					itemDiscount = orderLine.getUnitPrice();
				}

				// Values are rounded to AppStartup.getDecimalPlaces(). taxType is always 1, and
				// taxAmount is getTaxAmount() times quantity, so 0.75 and 4 give 3.0.
				lineItem = new String[]{String.valueOf(AppUtils.roundDecimal(itemDiscount, AppStartup.getDecimalPlaces())),
						String.valueOf(AppUtils.roundDecimal(orderLine.getQuantity(), AppStartup.getDecimalPlaces())),
						String.valueOf(AppUtils.roundDecimal(orderLine.getTotalAmount(), AppStartup.getDecimalPlaces())),
						String.valueOf(1),String.valueOf(AppUtils.roundDecimal((orderLine.getTaxAmount() * orderLine.getQuantity()), AppStartup.getDecimalPlaces()))};
				serializer.startTag(null, "LineItem");
				serializer = AppUtils.writeXmlTags(serializer, itemLedger, lineItem);
				serializer.startTag(null, "item");
				serializer = AppUtils.writeXmlTags(serializer, itemCode, new String[]{String.valueOf(orderLine.getItemNumber()), itemName,orderLine.getCategory()});
				serializer.endTag(null, "item");
				serializer.startTag(null, "lineItemValues");
				// The line discount is discount times quantity and, unlike the other values, is
				// not rounded; additionalCharge is always 0.
				serializer = AppUtils.writeXmlTags(serializer, lineValues, new String[]{String.valueOf(orderLine.getDiscount()*orderLine.getQuantity()),"0"});
				serializer.endTag(null, "lineItemValues");
				serializer.endTag(null, "LineItem");


				// The same discount-times-quantity product feeds the voucher discount total, and
				// subtotal sums the line totals; both are rounded only when written.
				discountTotal += (orderLine.getDiscount()*orderLine.getQuantity());
				subtotal += orderLine.getTotalAmount();
			}

			String[] othersTags = {"discount", "additionalCharge", "subTotal"};
			String[] values = {String.valueOf(AppUtils.roundDecimal(discountTotal, AppStartup.getDecimalPlaces())),"0",String.valueOf(AppUtils.roundDecimal(subtotal, AppStartup.getDecimalPlaces()))};

			serializer.startTag(null, "voucherValues");
			serializer = AppUtils.writeXmlTags(serializer, othersTags, values);
			serializer.endTag(null, "voucherValues");

			String[] activityTags = {"employeeCode", "fullName", "userName"};
			String[] activityValues = {String.valueOf(SalesmanRepository.getSalesmanCode()), SalesmanRepository.getLocalizedSalesmanName(), SalesmanRepository.getSalesmanId()};

			serializer.startTag(null, "Activity");
			serializer.startTag(null, "deviceName");
			serializer.text("" + Build.MODEL);
			serializer.endTag(null, "deviceName");
			serializer.startTag(null, "user");
			serializer = AppUtils.writeXmlTags(serializer, activityTags, activityValues);
			serializer.endTag(null, "user");
			serializer.endTag(null, "Activity");
			serializer.endTag(null, "VoucherXml");
			serializer.endDocument();
			serializer.flush();
			fileOutputStream.close();
			if(selectedPosition == mStrRemainingXmlPosition){
				String xmlInfo = docPrefix+"-"+docNumber+"|";
				AppUtils.sendPrintResult(context, 2, xmlInfo);
			}
		} catch (Exception e) {
			Log.e("Exception", "generateXML");
		} finally {
			// Closes the stream on every path where it was opened, including after a serializer
			// failure.
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (Exception e) {
					Log.e("Exception", "generateXML");
				}
			}
		}

	}
}

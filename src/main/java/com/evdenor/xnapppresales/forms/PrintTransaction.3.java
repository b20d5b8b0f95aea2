package com.evdenor.xnapppresales.forms;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.FlagHolder;
import app.data.LocationConfig;
import app.data.RouteControlDao;
import app.data.CustomerSalesInfo;
import app.report.VoucherXmlWriter;
import app.report.OrderPdfWriter;
import app.sales.core.data.report.TextOrderReport;
import app.report.PodCsvExporter;
import app.core.model.OrderLines;
import app.core.model.OrderLines.OrderLine;

import com.evdenor.xnappsales.ulca.R;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PrintTransaction extends XnappBaseActivity {

	public CheckBox selectAllBox;
	public ListView listView;
	public int pageCount;
	public boolean autoPrint = true, printAll=false;
	public ArrayList<HashMap<String, String>> documents;
	public ArrayList<HashMap<String, String>> pendingDocuments = new ArrayList<HashMap<String, String>>();
    /**
     * Code elsewhere in the class reads these keys by index, so reordering them changes which
     * field is read. For example, 1 is DocumentNumber, 6 is IsChecked and 7 is SavedDocument.
     */
    public String[] documentKeys = {"RouteKey", "DocumentNumber",
            "DocumentType", "NoofCopies", "DocumentTypeDesc",
            "Availability", "IsChecked", "SavedDocument", "DocumentPrefix" };
	public static int activeInstances;
    public boolean isBusy = false;

	/**
	 * Asks for the TIN before writing the voucher XML. The dialog is not cancelable, so only a
	 * successful OK closes it.
	 */
	public void showTinNumberDialog(final Activity activity, final VoucherXmlWriter writer, final ArrayList<OrderLine> lines, final Map<String, String> map) {
		final Dialog dialog = new Dialog(
				activity);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		dialog.setTitle("SELECT TIN NUMBER");
		dialog.setCancelable(false);

		dialog.setContentView(R.layout.custom_dialoffor_print_ethiopia);
		final RadioButton rbDefault = (RadioButton) dialog.findViewById(R.id.rbDefaultTinNumber);
		final RadioButton rbEntered = (RadioButton) dialog.findViewById(R.id.rbEnteredTinNumber);

		final EditText etTin = (EditText) dialog.findViewById(R.id.etEnterTinNo);
		Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
		rbDefault.setChecked(true);
		etTin.setEnabled(false);
		rbDefault.setText("Include TIN Number");
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		rbDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The two buttons are kept mutually exclusive by hand, because each listener
				// unchecks the other when it becomes checked.
				if (isChecked) {
					etTin.setEnabled(false);
					rbDefault.setChecked(true);
					rbEntered.setChecked(false);
					rbDefault.setTextColor(getResources().getColor(R.color.white));
					rbEntered.setTextColor(getResources().getColor(R.color.keypad_key_selected));
				}
			}
		});

		rbEntered.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					etTin.setEnabled(true);
					// The keyboard is forced visible once manual entry is picked. Switching back
					// to the default does not hide it again.
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					rbEntered.setChecked(true);
					rbDefault.setChecked(false);
					rbEntered.setTextColor(getResources().getColor(R.color.white));
					rbDefault.setTextColor(getResources().getColor(R.color.keypad_key_selected));
				}
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen TIN is stored through setPrinterAddress and read back through
				// getPrinterAddress when the voucher is written.
				if (rbDefault.isChecked()) {
					PrintTransaction.setPrinterAddress(PrintTransaction.this, CustomerSalesInfo.getTinNumber());
				} else if (rbEntered.isChecked()) {
					PrintTransaction.setPrinterAddress(PrintTransaction.this, etTin.getText().toString());
				}
				// Only a typed TIN is checked for being empty. In that case the dialog stays open,
				// while the default TIN is written whatever its value.
				if (rbEntered.isChecked() && PrintTransaction.getPrinterAddress(PrintTransaction.this).isEmpty()) {
					Toast.makeText(PrintTransaction.this, "Please Enter TIN Number", Toast.LENGTH_SHORT).show();
				} else {
					writer.writeVoucherXml(PrintTransaction.this, lines, map,
							PrintTransaction.getCurrentPosition(PrintTransaction.this),
							PrintTransaction.getSelectedPosition(PrintTransaction.this),
							PrintTransaction.getPrinterAddress(PrintTransaction.this));
					dialog.dismiss();
				}
			}
		});
		dialog.show();

	}//showTinNumberDialog()

    @Override
    public void prepareSubMenu(Menu menu) {
        try {
            menu.clear();
            menu.add(1, 2, 0, R.string.MenuBtnText_Invoice);
            menu.add(1, 1, 1, R.string.MenuBtnText_Order);
            menu.add(1, 3, 2, R.string.TitleText_Collections);
            // Delivery shares order 0 with Invoice, and it stays only for route type 6.
            menu.add(1, 5, 0, R.string.MenuBtnText_Delivery);
            menu.findItem(2).setIcon(R.drawable.action_invoice);
            menu.findItem(1).setIcon(R.drawable.action_order);
            menu.findItem(3).setIcon(R.drawable.action_collection);
            menu.findItem(5).setIcon(R.drawable.action_invoice);
            // Returns (item 4) is added only for these licence notes. The main token is matched by
            // substring, the other two by case-insensitive equality.
            if (LocationConfig.getLicenseNote().contains(AppConstants.LICENSE_TOKEN_MAIN)
                    || LocationConfig.getLicenseNote().equalsIgnoreCase("IBFI")
                    || LocationConfig.getLicenseNote().equalsIgnoreCase("DITRA")) {
                menu.add(1, 4, 2, R.string.TitleText_Returns);
                menu.findItem(4).setIcon(R.drawable.action_order);
            }
            // Route type 4 keeps Order and drops Invoice and Delivery. Route type 6 returns early
            // so Delivery (item 5) survives while Invoice and Order go. Every other route keeps
            // Invoice and drops Order and Delivery.
            if (RouteControlDao
                    .getRouteType() == 4)
                menu.removeItem(2);
            else if (RouteControlDao
                    .getRouteType() == 6) {
                menu.removeItem(2);
                menu.removeItem(1);
                return;
            } else
                menu.removeItem(1);
            menu.removeItem(5);
        } catch (Exception e) {
            FileLogger.logException("onPrepareOptionsMenu", e, PrintTransaction.class.getSimpleName());
        }
    }

    public final void updateMainListDetails(HashMap<String, String> updateItem) {
        try {
            // Rows are matched by DocumentNumber, `documentKeys[1]`. Only the first match is
            // replaced, and if nothing matches the list stays unchanged. Any exception during the
            // scan is logged and ends the update.
            for (int i = 0; i < pendingDocuments.size(); i++) {
                if (pendingDocuments.get(i).get(documentKeys[1])
                        .equals(updateItem.get(documentKeys[1]))) {
                    pendingDocuments.set(i, updateItem);
                    break;
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("updateMainListDetails", ex, PrintTransaction.class.getSimpleName());
        }
    }

    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
		FileLogger.writeTaggedLog("onOptionsItemSelected Case " + item.getItemId(), PrintTransaction.class.getSimpleName(), 2, "NAV");
		switch (item.getItemId()) {
			case 1:
				// Item 138 is shown only for the main licence token when at most one line item is
				// allowed. Collections and Returns always hide it.
				footerToolbar.getMenu().findItem(138).setVisible(LocationConfig.getLicenseNote().contains(AppConstants.LICENSE_TOKEN_MAIN)
                        && LocationConfig.getMaxLineItems() == 1);
				autoPrint = true;
				loadTransactionDetails(FlagHolder.defaultMode, false);
				break;
			case 2:
				footerToolbar.getMenu().findItem(138).setVisible(LocationConfig.getLicenseNote().contains(AppConstants.LICENSE_TOKEN_MAIN)
                        && LocationConfig.getMaxLineItems() == 1);
				autoPrint = true;
				loadTransactionDetails(2, false);
				break;
            case 3:
                footerToolbar.getMenu().findItem(138).setVisible(false);
                autoPrint = false;
                FileLogger.writeTaggedLog("onOptionsItemSelected Case 1", PrintTransaction.class.getSimpleName(), 2, "NAV");
                loadTransactionDetails(3, false);
                break;
            case 4:
                footerToolbar.getMenu().findItem(138).setVisible(false);
                // printAll is only ever set to true here. Once set, it stays true for later menu
                // choices while this activity lives.
                if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_TOKEN_EXTRA) && CustomerSalesInfo.getPrintFormat() == 1)
                    printAll = true;
                autoPrint = false;
                FileLogger.writeTaggedLog("onOptionsItemSelected Case 1", PrintTransaction.class.getSimpleName(), 2, "NAV");
                // Returns load with flag true. The document type follows the route type: 4 uses
                // defaultMode, 6 uses 10, and others use 2.
                if (RouteControlDao.getRouteType() == 4)
                    loadTransactionDetails(FlagHolder.defaultMode, true);
                else
                    if (RouteControlDao.getRouteType() == 6)
						loadTransactionDetails(10, true);
					else
						loadTransactionDetails(2, true);
                break;
            case 5:
                loadTransactionDetails(10, false);
                break;
            // Both print paths share printTransaction(). Item 107 clears isBusy, while item 138
            // sets isBusy and turns off autoPrint first.
            case 107:
                isBusy = false;
                printTransaction();
                break;
            case 137:
                createPdf();
                break;
            case 138:
                isBusy = true;
                autoPrint = false;
                printTransaction();
                break;
            case 139:
				shareDocument();
				break;
			default:
				return false;
		}
		return true;
	}

    public final String buildOrderReport(String orderXml) {
        String orderReport = "";
        XmlPullParser xmlPullParser = null;
        Map<String, String> orderHeader = new HashMap<String, String>();
        Map<String, String> orderDetail = new HashMap<String, String>();
        ArrayList<Map<String, String>> orderDetailList = new ArrayList<Map<String, String>>();
        try {

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(new StringReader(orderXml));
            int eventType = xmlPullParser.getEventType();
            java.lang.String name = "";
            java.lang.String tempName = "";
            java.lang.String headerName = "";
            String[] orderHeaderCol = {"LocationID", "RouteKey", "VisitKey",
                    "TransactionType", "DocumentPrefix", "DocumentNumber",
                    "DivisionID", "RouteNumber", "CustomerID", "FiscalDate",
                    "DSDNumber", "PresoldOrderPrefix", "PresoldOrderNumber",
                    "OrderDeliveryDate", "OrderDeliveryRoute",
                    "NoSaleReasonCode", "TotalQuantity", "TotalDebitSales",
                    "TotalCreditSales", "TotalOtherItems", "TotalDamagedReturns",
                    "TotalTaxes", "BalanceDueAmount", "PaymentType",
                    "CreditLimitExceeded", "PriceChanged", "VoidIndicator",
                    "TransmitIndicator", "NetOffAmount", "Purpose",
                    "LoyaltyPoints", "CostCenterID", "ProfitCenterID",
                    "NetOffAmountWithTax", "Comments", "PONumber",
                    "DTPromotionAmount", "HeaderLevelTax"};
            String[] orderDetailCol = {"LocationID", "RouteKey", "VisitKey",
                    "TransactionKey", "TransactionType", "ItemNumber", "ItemCode",
                    "ItemQuantity", "AlternativeQty", "UnitCost", "ItemPrice",
                    "ItemDeposit", "ItemTotalPromotion", "ItemExciseTax",
                    "PriceChgIndicator", "IsFreeGood", "ItemDescription",
                    "NetAmount", "UnitsOfMeasure", "ItemWeight",
                    "DisplayItemQuantity", "ExtendedAmount", "PromotionType",
                    "PromotionPercent", "TaxPercentage", "ConversionFactor",
                    "EANNumber", "SequenceNumber", "ItemTransactionType",
                    "HeaderPromotionComponent", "ItemTaxAmount1", "TaxID"};
            // Each TEXT event is credited to the most recent start tag in `name`, and `headerName`
            // records whether that tag sits under RtCstTrnHeader or RtCstTrnDetail. Text before
            // either section starts is dropped, and so is whitespace-only text.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        name = xmlPullParser.getName();
                        name = name.trim();
                        if (name.equals("RtCstTrnHeader")) {
                            headerName = name;
                        } else if (name.equals("RtCstTrnDetail")) {
                            headerName = name;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if (xmlPullParser.getText() != null &&
                                xmlPullParser.getText().trim().length() > 0) {
                            if (headerName.equals("RtCstTrnHeader")) {

                                for (int j = 0; j < orderHeaderCol.length; j++) {
                                    tempName = orderHeaderCol[j];
                                    // Only tags listed in the column array are kept. A header tag
                                    // that appears more than once keeps its last value.
                                    if (name.equals(tempName)) {
                                        orderHeader.put(tempName, xmlPullParser.getText()
                                                .trim());
                                        break;
                                    }
                                }


                            } else if (headerName.equals("RtCstTrnDetail")) {
                                for (int j = 0; j < orderDetailCol.length; j++) {
                                    tempName = orderDetailCol[j];

                                    if (name.equals(tempName)) {
                                        orderDetail.put(tempName, xmlPullParser.getText()
                                                .trim());
                                        break;
                                    }
                                }

                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = xmlPullParser.getName();
                        name = name.trim();

                        // A detail row is committed only when its closing RtCstTrnDetail tag is
                        // reached. A fresh map is then started so each row in orderDetailList is a
                        // separate object and not one shared map.
                        if (name.equals("RtCstTrnDetail")) {
                            orderDetailList.add(orderDetail);
                            orderDetail = new HashMap<String, String>();
                        }


                        break;
                    default:
                        break;

                }
                eventType = xmlPullParser.next();

            }

            // Only these detail columns reach the order lines. The parseIntSafe and
            // parseDoubleSafe helpers handle absent or non-numeric values, while string fields may
            // be null.
            ArrayList<OrderLine> orderLines = new ArrayList<OrderLine>();
            for (Map<String, String> objitem : orderDetailList) {
                OrderLines pojo = new OrderLines();
                OrderLine orderItem = pojo.new OrderLine();
                orderItem.setFreeGood(AppUtils.parseIntSafe(objitem.get("IsFreeGood")));
                orderItem.setItemCode(objitem.get("ItemCode"));
                orderItem.setItemDeposit(AppUtils.parseDoubleSafe(objitem.get("ItemDeposit")));
                orderItem.setItemDescription(objitem.get("ItemDescription"));
                orderItem.setItemPrice(AppUtils.parseDoubleSafe(objitem.get("ItemPrice")));
                orderItem.setItemQuantity(AppUtils.parseDoubleSafe(objitem.get("ItemQuantity")));
                orderItem.setItemTotalPromotion(AppUtils.parseDoubleSafe(objitem.get("ItemTotalPromotion")));
                orderItem.setNetAmount(AppUtils.parseDoubleSafe(objitem.get("NetAmount")));
                orderItem.setTransactionType(objitem.get("TransactionType"));
                orderItem.setUnitsOfMeasure(objitem.get("UnitsOfMeasure"));
                orderItem.setDisplayItemQuantity(objitem.get("DisplayItemQuantity"));
                orderItem.setAlternativeQty(AppUtils.parseDoubleSafe(objitem.get("AlternativeQty")));
                orderItem.setTaxPercentage(AppUtils.parseDoubleSafe(objitem.get("TaxPercentage")));
                orderItem.setEanNumber(objitem.get("EANNumber"));


                orderLines.add(orderItem);
            }


            // API 19 and above get the PDF writer, and older devices get the plain-text report
            // instead. Either way the header map and lines are passed unchanged.
            if (android.os.Build.VERSION.SDK_INT >= 19) {
                OrderPdfWriter pdfWriter = new OrderPdfWriter();
                orderReport = pdfWriter.generatePdf(PrintTransaction.this, orderLines, orderHeader);
            } else {
				TextOrderReport textReport = new TextOrderReport();
				orderReport = textReport.generateTextReport(PrintTransaction.this, orderLines, orderHeader);
            }
            // The POD CSV export runs only on an exact, case-sensitive match of the licence note.
            if(LocationConfig.getLicenseNote().equals(AppConstants.LICENSE_TOKEN_FULL)){
                PodCsvExporter csvExporter = new PodCsvExporter();
                csvExporter.exportPod(PrintTransaction.this, orderLines);
            }
        } catch (Exception e) {
            FileLogger.logException("createOrderReportForPDF", e, PrintTransaction.class.getSimpleName());
        }


        // Returns "" when parsing or report generation throws, because the exception is logged and
        // not rethrown.
        return orderReport;
    }

    @Override
	public void onSwipeRight() {
		finish();
	}

    public void printTransaction() {
        try {
            FileLogger.writeTaggedLog("btnPrint", getClass().getSimpleName(), 2, "NAV");
            printSelectedDocuments();
        }catch (Exception ex){
            FileLogger.logException("btnPrint", ex, PrintTransaction.class.getSimpleName());
        }
    }

    public final void createPdf(){
        try{
            FileLogger.writeTaggedLog("createPDF", getClass().getSimpleName(), 2, "NAV");
            String savedDoc;
            int docType = FlagHolder.defaultMode;
            HashMap<String, String> document;
            int docPrefix=0;
            boolean isSelected = false;
            for (int i = 0; i < documents.size(); i++) {
                document = documents.get(i);
                // A row counts as selected only when IsChecked is the string "1".
                if (document.get(documentKeys[6]).equals("1")) {
                    docType = AppUtils.parseIntSafe(document.get(documentKeys[2]));
                    docPrefix = AppUtils.parseIntSafe(document.get(documentKeys[8]));
                    // Types defaultMode and 2 are built from the saved XML, and type 3 goes to the
                    // collection report. Other checked types produce nothing but still suppress
                    // the "no document" toast.
                    if (docType == FlagHolder.defaultMode || docType == 2) {
                        savedDoc = document.get(documentKeys[7]);
                        buildReportFromXml(savedDoc, docType, docPrefix, true);
                    } else if (docType == 3) {
                        createCollectionReport(document.get(documentKeys[7]), document.get(documentKeys[1]), true);

                    }

                    isSelected = true;
                }
            }
            // The toast appears only when no row was checked at all.
            if(!isSelected) {
                Toast.makeText(PrintTransaction.this, getString(R.string.Msg_No_Document_Selected), Toast.LENGTH_LONG).show();
            }
        }catch (Exception ex){
            FileLogger.logException("createPDF", ex, PrintTransaction.class.getSimpleName());
        }
    }
    public final void requestBluetoothEnable() {
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Request code 1 identifies this Bluetooth-enable request in onActivityResult.
        startActivityForResult(enableIntent, 1);
    }
}

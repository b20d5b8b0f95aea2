/*
 * Lists the current customer's saved pre-orders and sends the user into order taking, either
 * resuming a chosen pre-order or starting a new named one. onCreate sets the layout and a footer
 * with item 140, then calls initListView and loadPreOrderList in that order, because loading needs
 * the list view and the fromOperationMenu flag that initListView sets. The chosen or new pre-order
 * key is passed through the static AppConstants.selectedPreOrderKey, which is set before the order
 * screen starts. When the customer has no pre-orders, the screen either starts a plain order and
 * closes, or opens the name dialog.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdenor.xnappsales.ulca.R;

import app.data.CustomerData;
import app.data.OrderTransaction;
import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.core.model.PreOrderManager;
import app.util.AppConstants;
import app.util.AppLogger;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PreOrderTransaction extends SaleAchievementReportBase{

	/**
	 * Gets its adapter only when at least one pre-order exists.
	 */
	public ListView listView;
	public PreOrderAdapter adapter;
	/**
	 * Stored pre-order keys, each normally ending in "_". The adapter shares this list, so a row
	 * position indexes the same key here.
	 */
	public ArrayList<String> preOrderNames;
	/**
	 * Read from the "isFromOperationMenu" intent extra. When true, the new-pre-order button is
	 * hidden, picked pre-orders are not resumed, and an empty list starts a normal order.
	 */
	public boolean fromOperationMenu = false;

	/**
	 * Builds the shared OrderTransaction state and opens the order screen. Any exception is only
	 * logged, so the activity stays where it was.
	 */
	public final void startOrderTaking(int orderType, boolean isPreOrder) {
		try {
			// The transaction is reset first, so the values set next are the only ones carried
			// into the new order.
			OrderTransaction.resetTransaction();
			OrderTransaction.ignoreShort((short) RouteControlDao.getRouteSequence());
			OrderTransaction.setPriceTierText(RouteControlDao.getDefaultDelDate());
			OrderTransaction.ignoreString(CustomerData.getCustomerCode());
			Intent intent;
			// A non-zero screen version selects OrderTakingV2, and 0 selects the older OrderTaking
			// screen.
			if (RouteSettings.getOrderScreenVersion() != 0)
				intent = new Intent(this, OrderTakingV2.class);
			else
				intent = new Intent(this, OrderTaking.class);
			intent.putExtra("OrderType", orderType);
			intent.putExtra("PreOrder", isPreOrder);
			startActivity(intent);
		} catch (Exception ex) {
			AppLogger.logException("startOrderTakingActivity", ex, PreOrderTransaction.class.getSimpleName());
		}
	}
	
	/**
	 * Handles footer item 140, which opens the new-pre-order name dialog. It returns false for
	 * every other id so the caller can handle them.
	 */
	@Override
	public boolean handleCustomMenuItem(MenuItem item) {
		// 140: new pre-order footer button
		if(item.getItemId() == 140){
			showNewPreOrderDialog();
			return true;
		}
		else
			return false;	
	}

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
		    setContentView(R.layout.preorder_transaction);
		    setupToolbars(true, false, true, true, true, new int[]{140}, null, 
		    		getString(R.string.TitleText_PreOrderTransaction));
		    
		    // Must run before loadPreOrderList, which uses listView and fromOperationMenu.
		    initListView();
		    loadPreOrderList();
		} catch (Exception ex) {
			AppLogger.logException("onCreate", ex, PreOrderTransaction.class.getSimpleName());
		}
	}

	public void showNewPreOrderDialog(){
		try {
			final Dialog dialog = new PreOrderNameDialog(this);
			dialog.show();
		} catch (Exception ex) {
			AppLogger.logException("createNewPreOrder", ex, PreOrderTransaction.class.getSimpleName());
		}
	}

	/**
	 * Modal dialog that asks for a new pre-order name. Cancel and Done are its only ways out,
	 * because setCancelable(false) disables back and outside taps.
	 */
	public class PreOrderNameDialog extends Dialog {
		
		public PreOrderNameDialog(Context context) {
		    super(context);
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    
		    setTitle(getResources().getString(R.string.TitleText_Enter_PreOrderName));
		    setContentView(R.layout.preorder_namepopup);
		    setCancelable(false);
		    try {
		    	final EditText etPreOrderDocName = (EditText) findViewById(R.id.etPreOrderDocName);
		    	findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							// With no saved pre-orders there is nothing to list behind the dialog,
							// so cancelling also closes the activity.
							if (preOrderNames.size() == 0) {
								dismiss();
								finish();
							}else {
								dismiss();
							}
						} catch (Exception e) {
							AppLogger.logException("onClick Done: ",e, OrderSummary.class.getSimpleName());
						}
					}
				});
		    	findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
                            Toast toast;
                            // An empty name or a duplicate name shows a toast and leaves the
                            // dialog open for another try.
                            if (!etPreOrderDocName.getText().toString().isEmpty()) {
                                // Keys are stored with a trailing "_", so the typed name gets the
                                // same suffix before the check. For example, typing Weekly is
                                // checked and stored as "Weekly_".
                                if (!preOrderNames.contains(etPreOrderDocName.getText().toString() + "_")) {
                                    AppConstants.selectedPreOrderKey = etPreOrderDocName.getText().toString() + "_";
                                    Intent intent;
                                    // A new pre-order always opens OrderTakingV2, whatever the
                                    // order screen version setting, with OrderType 0 and the
                                    // PreOrder flag set.
                                    intent = new Intent(PreOrderTransaction.this, OrderTakingV2.class);
                                    intent.putExtra("PreOrder", true);
                                    intent.putExtra("OrderType", 0);
									startActivity(intent);
                                    dismiss();
                                    finish();
                                } else {
                                    toast = Toast.makeText(PreOrderTransaction.this, getString(R.string.Msg_PreOrderName_DuplicateName), Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            } else {
                                toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.Msg_PreOrderName_Error), Toast.LENGTH_LONG);
                                toast.show();
                            }
                        } catch (Exception ex) {
                            AppLogger.logException("onClick Done: ", ex, OrderSummary.class.getSimpleName());
                        }
                    }
                });
			} catch (Exception e) {
				AppLogger.logException("Dialog onCreate: ", e, PreOrderNameDialog.class.getSimpleName());
			}
		}
	}
	
	public void initListView() {

        try {
			if(getIntent()!=null)
				fromOperationMenu = getIntent().getBooleanExtra("isFromOperationMenu", false);
			// From the operation menu only existing pre-orders can be chosen, so the new-pre-order
			// button is removed.
			if(fromOperationMenu)
				footerToolbar.findViewById(140).setVisibility(View.GONE);
			listView = (ListView) findViewById(R.id.listViewPreorder);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                	boolean isResumePreOrder = true;
                    // Sets the shared key before startOrderTaking, so the order screen finds it
                    // when it starts.
                    AppConstants.selectedPreOrderKey = preOrderNames.get(position);
					if(fromOperationMenu)
						isResumePreOrder=false;
                    // Existing pre-orders open with OrderType 4. The PreOrder flag is false only
                    // when the screen was opened from the operation menu.
                    startOrderTaking(4,isResumePreOrder);
                    finish();
                }
            });
        } catch (Exception ex) {
            AppLogger.logException("initialise", ex, PreOrderTransaction.class.getSimpleName());
        }
    }


    /**
     * Fetches the customer's pre-order keys. A non-empty list fills the list view; an empty one
     * leads to a new order or the name dialog, depending on fromOperationMenu.
     */
    public void loadPreOrderList() {
        try {
        	preOrderNames = PreOrderManager.listPreOrderNames(CustomerData.getCustomerId());
        	if (preOrderNames.size() > 0) {
				adapter = new PreOrderAdapter(preOrderNames);
				listView.setAdapter(adapter);
			} else {
				// From the operation menu with nothing saved, a regular order (type 0, not a
				// pre-order) starts straight away and this screen closes.
				if(fromOperationMenu) {
					startOrderTaking(0,false);
					finish();
				}
				else{
					showNewPreOrderDialog();
				}
			}
		} catch (Exception ex) {
			AppLogger.logException("loadPreOrderlist", ex, PreOrderTransaction.class.getSimpleName());
		}
	}



	//adapter for creating list
	public class PreOrderAdapter extends BaseAdapter{

		public ArrayList<String> names = new ArrayList<>();
		
	
		/**
		 * Keeps a reference to the caller's list rather than a copy, so the adapter and
		 * preOrderNames see the same entries.
		 */
		public PreOrderAdapter(ArrayList<String> listName) {
	        try {
	        	names = listName;
	        } catch (Exception ex) {
	        	AppLogger.logException("CustomerSelectionAdapter", ex
	    				, PreOrderAdapter.class.getSimpleName());
	        }
		}

		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int position) {
			return names.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			PreOrderRowHolder holder = null;
			
			try {
				// Standard view recycling: a new row is inflated and its text views cached in a
				// holder stored as the tag. Reused rows read the holder back from the tag.
				if(convertView == null){
					holder = new PreOrderRowHolder();
			        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			        convertView = inflater.inflate(R.layout.preorder_transaction_row, null);
			        holder.nameView = (TextView)convertView.findViewById(R.id.tvPreorderName);
			        holder.dateView = (TextView)convertView.findViewById(R.id.tvPreorderDate);
			        
			        convertView.setTag(holder);
				}
				else{
					holder = (PreOrderRowHolder)convertView.getTag();
				}
				
				// The date shown is the last-modified time of the pre-order's JSON file, named key
				// plus customer id. For example, key "Weekly_" maps to
				// PreOrder/Weekly_<customerId>.json under the base directory.
				File file = new File(AppConstants.baseDirectory + "/PreOrder/" +names.get(position) + CustomerData.getCustomerId()+".json");
				// File.lastModified returns 0 when the file is missing, so such rows show the
				// epoch start time.
				long modifiedDate= file.lastModified();
				Date date = new Date(modifiedDate);
				DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm ");
				String dateStr = formatter.format(date);
				
				if (holder != null) {
					// A trailing "_" is stripped for display, so "Weekly_" shows as Weekly. Names
					// without the suffix are shown unchanged.
					if(names.get(position).substring(names.get(position).length()-1).equals("_")){
						holder.nameView.setText(names.get(position).substring(0, names.get(position).length()-1));
					}
					else{
						holder.nameView.setText(names.get(position));
					}
					holder.dateView.setText(dateStr);
				}
			} catch (Exception e) {
				AppLogger.logException("getView", e, PreOrderAdapter.class.getSimpleName());
			}
			return convertView;
		}
	}
	
	/**
	 * Holds the two text views of one row, so getView doesn't have to look them up again when a
	 * row is reused.
	 */
	public class PreOrderRowHolder
	{
		public TextView nameView;
		public TextView dateView;
	}
	
}

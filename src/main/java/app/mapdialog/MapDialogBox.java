/*
 * Shows a popup for a map marker, with a title, a text block built from the outlet type, and an
 * optional customer photo. The first constructor splits a space-separated message into a title,
 * address lines and a prospect id. The second takes a ready title, message, image name and outlet
 * id. onCreate binds the views and then calls loadCustomerImage, which needs imageView to be set
 * first. The visit button either opens the prospect edit screen or broadcasts the outlet id,
 * depending on type.
 */
package app.mapdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppConstants;
import app.util.FileLogger;

import com.evdenor.xnapppresales.forms.ProspectAddEdit;
import com.evdenor.xnapppresales.map.StoreDataOverlay;
import com.evdenor.xnappsales.ulca.R;

import java.io.File;
import java.io.FilenameFilter;

public class MapDialogBox extends Dialog implements android.view.View.OnClickListener
{
	public Context context;
	public int position;
	/**
	 * A value of 3 hides the visit button and the photo, and makes the visit button open the
	 * prospect editor instead of broadcasting.
	 */
	public int type;
	public String messageText = "",titleText = "",imageName = "",prospectId;
	public TextView textViewTitle,tvMessage;
	public ImageView imageView;
	public Button btnVisit;
	public int outletId;
	
	/**
	 * Builds the popup from one space-separated message. For example, "Store Main Street 42" gives
	 * the title "Store", the address fields "Main" and "Street", and the prospect id "42".
	 */
	public MapDialogBox(Context context, String message, int mapType, StoreDataOverlay.OutletType outletType,int pos) 
	{
		super(context);
		try
		{
			this.context = context;
			this.position=pos;
			this.type=mapType;
			// Words are taken by position, so a title or address containing a space shifts every
			// later field.
			String[] history = message.trim().split(" ");
			this.prospectId = history[3];
			if(message != null || !message.equals(""))
			{
				this.titleText = history[0];
				this.messageText = context.getString(R.string.LblText_OutletSubType) + ": " + outletType.label + "\n";
				this.messageText =this.messageText + context.getString(R.string.LblText_Address1) + " " + history[1] +"\n";
				this.messageText =this.messageText + context.getString(R.string.LblText_Address3) + " " + history[2] +"\n";
			}
		}
		
		catch(Exception e)
		{
			FileLogger.logException( "MapDialogBox", e, MapDialogBox.class.getSimpleName());
		}
	}
	
	/**
	 * Builds the popup for an outlet: type and subtype lines are added only when they are
	 * non-empty, and the caller's message follows them.
	 */
	public MapDialogBox(Context context,String title, String message,String imagePath,int outletID, StoreDataOverlay.OutletType outletType) 
	{
		super(context);
		try
		{
			this.titleText = title;
			this.context = context;
			this.imageName = imagePath;
			this.outletId= outletID;
			
			if(outletType.type != null && !outletType.type.equals(""))
			{
				this.messageText =  context.getString(R.string.TitleText_Type) + ": " + outletType.type +"\n";
			}
			if(outletType.label != null && !outletType.label.equals(""))
			{
				this.messageText =this.messageText + context.getString(R.string.LblText_OutletSubType) + ": " + outletType.label +"\n";
			}
			
			this.messageText =this.messageText + message;
		}
		catch(Exception e)
		{
			FileLogger.logException( "MapDialogBox", e, MapDialogBox.class.getSimpleName());
		}
	}
	
	
	/**
	 * Returns the first file in the customer profile folder whose name contains imageName and has
	 * an image extension, decoded and scaled; returns null if there is no match or an exception
	 * occurs.
	 */
	public final BitmapDrawable loadCustomerImage()
	{
		BitmapDrawable bitmap = null;
		try
		{
			Drawable drawImage = imageView.getDrawable();
			if (drawImage instanceof BitmapDrawable) 
			{
				BitmapDrawable bitmapDrawableImage = (BitmapDrawable) drawImage;
				Bitmap bitmapImage = bitmapDrawableImage.getBitmap();
				// Recycles the bitmap currently shown in imageView before a new one is decoded.
				bitmapImage.recycle();
			}
			
			FilenameFilter jpgFilter = new FilenameFilter() 
			{
				@Override
				public boolean accept(File dir, String name) 
				{
								return name.endsWith(".bmp") 
						|| name.endsWith(".png") 
						|| name.endsWith(".jpeg") 
						|| name.endsWith(".jpg");
				}
			};
			
			String jpgPath = AppConstants.storageRoot + "/Customer Profile";
			File pictureList[] = new File(jpgPath).listFiles(jpgFilter);
			
			for (File file : pictureList) 
			{
				// Matches by substring, so the first listed file containing imageName wins.
				if (file.getName().contains(imageName))
				{
					
					BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
					bitmapOptions.inPurgeable = true;
					bitmapOptions.inInputShareable = true;
					// Decodes at a quarter of the width and height, so a 2560x1920 photo becomes
					// 640x480.
					bitmapOptions.inSampleSize = 4;
					Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),bitmapOptions);
					// Scales every match to exactly 640x480, whatever the decoded size or aspect
					// ratio.
					Bitmap myBitmap_scaled = Bitmap.createScaledBitmap(myBitmap, 640, 480, true);
					bitmap = new BitmapDrawable( context.getResources(),myBitmap_scaled);
					
					break;
				}
			}
					
		}

		catch(Exception e)
		{
			FileLogger.logException("getImgCustProfile", e, MapDialogBox.class.getSimpleName());
		}
		return bitmap;
		
	}
	
	
	/**
	 * Opens the edit screen for the existing prospect.
	 */
	public void openEditScreen(int positionId )
	{
		try
		{
			// The edit screen receives the prospect id parsed by the first constructor and is put
			// in editable mode.
			Intent intent = new Intent(context,ProspectAddEdit.class);
			
			intent.putExtra("ProspectId", prospectId);
			intent.putExtra("ScreenId", "ProspectScreenEditable");
			intent.putExtra("PositionId", positionId);
			
			context.startActivity(intent);
			// Dismisses the popup once the new screen has been started.
			this.dismiss();
		}
		catch (Exception e) 
		{
			FileLogger.logException("editScreen", e,MapDialogBox.class.getSimpleName());
		}
	}
	
	
	@Override
	public void onClick(View view) 
	{
		int id = view.getId();
		// Only the visit button's id is handled; the image view also registers this listener, but
		// its clicks do nothing.
		if(id == R.id.btnVisit)
		{
			if(type == 3)
			{
				openEditScreen(this.position);
			}
			else
			{
				Intent _intent = new Intent("com.evdenor.xnapppresales.OUTLET_SELECTED_IN_MAP");
				_intent.putExtra("INTENT_DATA_OUTLET_ID", this.outletId);
				// Only receivers holding this permission get the selected outlet id.
				context.sendBroadcast(_intent, "com.evdenor.xnappsales.BROADCAST_PERMISSION");
				this.dismiss();
			}
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.map_popup_layout);
		
		try
		{
			imageView = (ImageView) findViewById(R.id.ivStore);
			textViewTitle = (TextView) findViewById(R.id.textViewTitle);
			tvMessage = (TextView) findViewById(R.id.tvMessage);
			btnVisit=(Button) findViewById(R.id.btnVisit);
			
			if(type == 3)
			{
				btnVisit.setVisibility(View.GONE);
				imageView.setVisibility(View.GONE);
			}
			else
				imageView.setVisibility(View.VISIBLE);
			
			BitmapDrawable drawCustImage = loadCustomerImage();
			// A photo that is missing or fails to load hides the image view instead of leaving it
			// empty.
			if(drawCustImage != null)
				imageView.setImageDrawable(drawCustImage);
			else
				imageView.setVisibility(View.GONE);
			
			
			textViewTitle.setText(titleText);
			tvMessage.setText(messageText);
			
			imageView.setOnClickListener(this);
			btnVisit.setOnClickListener(this);
		}
		catch(Exception e)
		{
			FileLogger.logException("onCreate", e, MapDialogBox.class.getSimpleName());
		}
	}
	
	

	// The back key closes the dialog
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	      switch (keyCode) {
	      case KeyEvent.KEYCODE_BACK:
	          // Dismisses only on the first back event, so holding the key does not act again;
	          // other keys return false without calling the superclass.
	          if (event.getRepeatCount() == 0) 
	          {
	        	dismiss();
	            return true;
	          }
	      }
	      return false;
	}
}

package app.chat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;

/**
 * Decodes avatar drawables and circular-crops them for the chat lists.
 */
public class AvatarLoader {

	public Activity activity;
	public DisplayMetrics metrics;
	public int divideWidth,divideHeight;
	
	public AvatarLoader(Activity Activity)
	{
		this.activity = Activity;
		metrics = Activity.getResources().getDisplayMetrics(); 
		// Divisors 2 and 4 give scaledDrawable a target of half the screen width and a quarter of
		// the screen height.
		divideWidth = 2;
		divideHeight = 4;
	}
	
	/**
	 * Loads the given drawable as a circular bitmap ready to be set on an image
	 * view inside the chat UI.
	 */
	public Bitmap decodeCircularResource(int drwable_id)
	{
		Bitmap getBitmap=BitmapFactory.decodeResource(activity.getResources(),drwable_id);
		Bitmap circularBitmap = toCircle(getBitmap);
		return circularBitmap;
	}
	
	
	//////  Method to Convert the Received Bitmap imaged to CircularBitMap
	public Bitmap toCircle(Bitmap bitmap)
	{	//Check If the Bitmap is missing or Recycled --- Using isRecycled()
		// Returns null for a missing or recycled bitmap. decodeResource returns null for an
		// undecodable resource, so decodeCircularResource can return null too.
		if(bitmap==null || bitmap.isRecycled())
			return  null;
		int height = bitmap.getHeight();
		int width = bitmap.getWidth();
		//Create a Bitmap of fullpixsize for Drawing the Passed Bitmap with 
		//Height and with width
		Bitmap output = Bitmap. createBitmap(width, height, Bitmap.Config. ARGB_8888);
		//Inititalize the Shader with the Passed Bitmap
        Shader shader = new BitmapShader(bitmap,Shader.TileMode .CLAMP, Shader.TileMode .CLAMP);
        //Initialize Paint to apply with the Canvas
        Paint paint = new Paint();
        //Set the Antialias to Paint 
        paint.setAntiAlias( true);
        //Set the Shader to Paint
        paint.setShader(shader);
        //Canvas drawing into the output bitmap
        Canvas canvas = new Canvas(output);
        //Initialize radius and set radius of the Bitmap to Draw it as a CircularByMap  
        float radius = (width > height ? height : width) / 2f;
        // Integer division happens before the float conversion, so an odd width of 101 gives cx
        // 50, not 50.5.
        float cx = width/2;
        float cy = height/2;        
       	//Draw the CircularBitMap to the Canvas
        canvas.drawCircle(cx, cy, radius, paint);
        //Set the Shader as the null
        paint.setShader( null);
        //Set the Style to Stroke
        paint.setStyle(Paint.Style.STROKE);
        //Set the Stroke Color
        paint.setColor(Color.GRAY);
        //Set the StrokeWith of the Canvas to be drawn with  Bitmap
        paint.setStrokeWidth(0.5f);
       	//Draw the Circle Of Bitmap
        canvas.drawCircle(cx, cy, radius-0.25f, paint);
        //Return the CircularBitMap
        return output;
	}	
	
	public BitmapDrawable scaledDrawable(int drwable_id)
	{
		Bitmap bitmap =	BitmapFactory.decodeResource(activity.getResources(), drwable_id);		
		return  scaledDrawable(bitmap);		

	}
	
	public BitmapDrawable loadFileDrawable(String file)
	{
		Bitmap bitmap = BitmapFactory.decodeFile(file);		
		return  scaledDrawable(bitmap);		
	}
	
	public BitmapDrawable scaledDrawable(Bitmap bitmap)
	{
		// bitmap must not be null, and decodeFile returns null for an unreadable file. Width and
		// height scale independently, so aspect ratio is not kept. For example, a 1080x1920 screen
		// gives a 540x480 target, and a 270x240 image is scaled by 2.0 on each axis.
		int width = bitmap.getWidth();		
		int heigth = bitmap.getHeight();
		
		int newWidth = metrics.widthPixels  / divideWidth;
		int newHeight = metrics.heightPixels / divideHeight;
		
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / heigth;
		
		// create a matrix object
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// rotate
		matrix.postRotate(0);
		Bitmap newSizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, width,heigth, matrix, true);
		return new BitmapDrawable(newSizeBitmap );
	}

	public BitmapDrawable loadFileDrawableSized(String file)
	{
		Bitmap bitmap = BitmapFactory.decodeFile(file);
		// These divisors apply only to this call. The previous values are restored afterwards.
		int oldDivideWidth = divideWidth, oldDivideHeight = divideHeight;
		divideWidth = 1;		
		divideHeight = 2;	
		try {
			return  scaledDrawable(bitmap);
		} finally {
			divideWidth = oldDivideWidth;
			divideHeight = oldDivideHeight;
		}
	}	
}

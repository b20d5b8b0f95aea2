package app.printing;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Looper;

import app.data.LocationConfig;
import app.data.RouteSettings;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;

import com.zebra.android.comm.BluetoothPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnectionException;
import com.zebra.android.printer.PrinterLanguage;
import com.zebra.android.printer.ZebraPrinter;
import com.zebra.android.printer.ZebraPrinterFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

/**
 * Sends text and optional images to a Zebra printer over Bluetooth using CPCL. printLabel returns
 * at once; the outcome is reported through sendPrintResult with the final status.
 */
public class LabelPrinter {
	
	public Context context;
	public ZebraPrinter printer;
	public int status;
	public BluetoothAdapter bluetoothAdapter;
	public String imageAsset;
	

	public LabelPrinter(Context context) 
	{
		this.context = context;
	}
	
	/**
	 * Two hex digits per byte, high digit first: "d8a7" gives {0xd8, 0xa7}. The input needs an
	 * even length; an odd length throws on the last charAt.
	 */
	public static byte[] hexToBytes(String hex) {
	    int hexLen = hex.length();
	    byte[] bytes = new byte[hexLen / 2];

	    for (int i = 0; i < hexLen; i+=2)
	        bytes[i/2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
	                             + Character.digit(hex.charAt(i + 1), 16));

	    return bytes;
	}
		
	
	/**
	 * Runs on a new thread each call; imageAsset and status are fields shared across calls.
	 */
	public void printLabel(final String barcodeInput, final String imagePath, final String mapCall)
	{
		new Thread(new Runnable() 
			{
				@Override
				public void run() 
				{
					synchronized (LabelPrinter.this) {
					imageAsset =imagePath;
					ZebraPrinterConnection thePrinterConn = null;
					try 
					{
							bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
							if (bluetoothAdapter == null) 
							{
								// No Bluetooth adapter
								status = 4;
								// Early returns still pass through finally, so the result is
								// reported with status 4 or 5.
								return;
							} 
							else 
							{
								Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
								
								if (devices.size() == 0) 
								{
									// No paired device
									status = 5;
									return;
								}
								
								AppConfig appConfig = null;
								
								String address = appConfig.btPrinterAddress;
								
								// Connect to the configured Bluetooth printer address.
								thePrinterConn = new BluetoothPrinterConnection(address);
								// A new thread has no Looper. prepare is allowed once per thread,
								// which holds because each call starts its own thread.
								Looper.prepare();
								
								thePrinterConn.open();
								if(!imageAsset.trim().equals("") )
								{
									// printImage reads a file path, so the asset is first copied
									// to storageRoot under the same name.
									InputStream is = context.getAssets().open(imageAsset);
									
									File f = new File(AppConstants.storageRoot+"/"+imageAsset);
									if(f.exists())
									{
										f.delete();
									}
									
									OutputStream os = null;
									try
									{
										os = new FileOutputStream(f);
										byte[] buffer = new byte[1024];
										int count;
										while ((count = is.read(buffer)) > 0) 
										{
											os.write(buffer, 0, count);
										}
									}
									finally
									{
										if (os != null) os.close();
										is.close();
									}
									
									// printer is assigned only when imageAsset is non-empty or the
									// "~" branch below prints an image; its later uses depend on
									// the same conditions.
									printer = ZebraPrinterFactory.getInstance(PrinterLanguage.CPCL, thePrinterConn);
									
									printer.getToolsUtil().sendCommand("! U1 JOURNAL\r\n" + "! U1 SETFF 50 2\r\n");
									printer.getToolsUtil().sendCommand("! U1 setvar \"media.feed_length\" \"1\"");
									// After the path, printImage takes x, y, width and height;
									// each license note, and the location code for model A, has
									// its own placement.
									if(LocationConfig.getLicenseNote().equalsIgnoreCase("GULF_INTERNATIONAL"))  								
										printer.getGraphicsUtil().printImage( AppConstants.storageRoot+"/"+imageAsset,300, 0, 250, 210, false);
									else if(LocationConfig.getLicenseNote().equalsIgnoreCase("DITRA"))  								
										printer.getGraphicsUtil().printImage( AppConstants.storageRoot+"/"+imageAsset,300, 0, 250, 210, false);
									else if(LocationConfig.getLicenseNote().equalsIgnoreCase("IBFI")) 
										printer.getGraphicsUtil().printImage( AppConstants.storageRoot+"/"+imageAsset,150, 0, 561, 203, false);
									else if(LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.printerModelA) && LocationConfig.getLocationCode().equalsIgnoreCase("7107"))
										printer.getGraphicsUtil().printImage( AppConstants.storageRoot+"/"+imageAsset,100, 0, 350, 176, false);
									else if(LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.printerModelA) && LocationConfig.getLocationCode().equalsIgnoreCase("3211"))
										printer.getGraphicsUtil().printImage( AppConstants.storageRoot+"/"+imageAsset,100, 0, 350, 168, false);
									else if(LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.printerModelB))
										printer.getGraphicsUtil().printImage( AppConstants.storageRoot+"/"+imageAsset,70, 0, 450, 360, false);
									else
										printer.getGraphicsUtil().printImage( AppConstants.storageRoot+"/"+imageAsset,190, 0, 200, 203, false);
								}
								boolean print_controlcan_insp = false;
								// Model B takes the "~" path below and skips the locale encoding.
								print_controlcan_insp =	LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.printerModelB);
								byte[] barcodeBytes;
								// Line-print setup written ahead of the text; the branches below
								// replace it by locale, license note and print style.
								String cpf_default= "! U1 SETLP 0 2 17 ! U1 SETSP 2 ! U1 LMARGIN 20 ! U1 SETBOLD 1 ! U1 PH 1015 \r\n ";
							 
								if(print_controlcan_insp)
								{
									byte[] cpf_default_bytes = cpf_default.getBytes();
									// "~" splits the input into leading text, an image file to print and trailing text
									if(barcodeInput.contains("~"))
									{
										// split keeps trailing empty strings, so the input needs
										// two "~", e.g. "a~img.png~b"; "a~img.png~" gives an empty
										// trailing text. The image part is used as a path as given, not
										// under storageRoot.
										String[] parts = barcodeInput.split("~", -1);
										String leadingText = parts[0];
										String imageFile = parts[1];
										String trailingText = parts[2];
										byte[] leadingBytes = leadingText.getBytes();
										// The setup is sent before each text part so both parts
										// print with the same settings.
										thePrinterConn.write(cpf_default_bytes);
										thePrinterConn.write(leadingBytes);
										if(imageFile != null && !imageFile.trim().equals(""))
										{
											printer = ZebraPrinterFactory.getInstance(PrinterLanguage.CPCL, thePrinterConn);
											printer.getToolsUtil().sendCommand("! U1 JOURNAL\r\n" + "! U1 SETFF 50 2\r\n");
											printer.getToolsUtil().sendCommand("! U1 setvar \"media.feed_length\" \"1\"");
											printer.getGraphicsUtil().printImage(imageFile, 100, 0, 100, 100, false);
										}
										barcodeBytes = trailingText.getBytes();
										thePrinterConn.write(cpf_default_bytes);
										thePrinterConn.write(barcodeBytes);
									}
									else
									{
										barcodeBytes = barcodeInput.getBytes();
										thePrinterConn.write(cpf_default_bytes);
										thePrinterConn.write(barcodeBytes);
									}
								}
								else 
								{
									// Arabic and Thai text goes through the shapers; other locales
									// send the platform-default bytes unchanged.
									if(LocationConfig.getLocaleTag().equalsIgnoreCase("Arabic"))
									{
										barcodeBytes = encodeArabic(barcodeInput);
										cpf_default = "! U1 SETLP MAlt12PT.cpf 0 10 \r\n";
									}
									else if(LocationConfig.getLocaleTag().equalsIgnoreCase("Thai"))
									{
										cpf_default = "! U1 SETLP Ang12pt.cpf 0 30 \r\n"; 										
										barcodeBytes = encodeThai(barcodeInput);
									}
									
									else
									{
										barcodeBytes = barcodeInput.getBytes();
										if(LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.printerModelC))
											cpf_default = "! U1 SETLP 7 0 12  "
													+ "! U1 SETSP 2 "
													+ "! U1 LMARGIN 20 "
													+ "! U1 SETBOLD 1 "
													+ "! U1 PH 1015 \r\n ";
										else if(LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.printerModelD) && RouteSettings.getPrintStyle() == 13)
										{
											cpf_default = "! U1 SETLP 2 2 12  "
													+ "! U1 SETSP 2 "
													+ "! U1 LMARGIN 20 "
													+ "! U1 SETBOLD 1 "
													+ "! U1 PH 1015 \r\n ";
										}
										else if(((LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.printerModelE)) || (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.printerModelF))) && RouteSettings.getPrintStyle() == 16) 
										{
											cpf_default = "! U1 SETLP 0 2 17 "
													+ " "
													+ "! U1 SETSP 2 "
													+ "! U1 LMARGIN 40 "
													+ "! U1 SETBOLD 1 "
													+ "! U1 PH 1015 \r\n ";
										}
										else if(LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.printerModelA) && RouteSettings.getPrintStyle() != 15)
										{
											cpf_default = "! U1 SETLP 2 2 17 ! U1 SETSP 2 ! U1 LMARGIN 20 ! U1 SETBOLD 1 ! U1 PH 1015 \r\n ";					
										}
										else if(LocationConfig.getLicenseNote().equalsIgnoreCase("IBFI") || LocationConfig.getLicenseNote().equalsIgnoreCase("DITRA"))
										{
											cpf_default = "! U1 SETLP 0 2 17 ! U1 SETSP 2 ! U1 LMARGIN 10 ! U1 SETBOLD 1 ! U1 PH 1015 \r\n ";					
										}
									}
									
									byte[] cpf_default_bytes = cpf_default.getBytes();
									// This check and the next decide whether the setup bytes go
									// before the text; a license note can pass both, one or
									// neither.
									if(!LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.printerModelD) &&!LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.printerModelG) && !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.printerModelH)&&  !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.printerModelA) && !LocationConfig.getLicenseNote().contains(AppConstants.printerModelI) && !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.printerModelJ)&& !LocationConfig.getLicenseNote().equalsIgnoreCase("IBFI") && !LocationConfig.getLicenseNote().equalsIgnoreCase("GULF_INTERNATIONAL")  && !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.printerModelK))
										thePrinterConn.write(cpf_default_bytes);
									
									// && binds tighter than ||, so contains(printerModelL) &&
									// !equals(printerModelJ) forms one term.
									if(LocationConfig.getLicenseNote().contains(AppConstants.printerModelI) && (RouteSettings.getPrintStyle() == 17 || RouteSettings.getPrintStyle() == 7) || ((LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.printerModelA) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.printerModelK)) && RouteSettings.getPrintStyle() == 15)|| LocationConfig.getLicenseNote().equalsIgnoreCase("IBFI") || LocationConfig.getLicenseNote().equalsIgnoreCase("GULF_INTERNATIONAL") || LocationConfig.getLicenseNote().contains(AppConstants.printerModelL) && !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.printerModelJ) || (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.printerModelJ) && RouteSettings.getPrintStyle() != 18) || LocationConfig.getLicenseNote().equalsIgnoreCase("DITRA"))
									{
										thePrinterConn.write(cpf_default_bytes);
									}
									
									thePrinterConn.write(barcodeBytes);
								}
								
								// Waits one millisecond per byte sent, e.g. 1500 bytes wait 1.5 s,
								// or a fixed second otherwise, before the connection is closed.
								if(barcodeBytes!= null && (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.printerModelE) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.printerModelF)) )
										Thread.sleep(barcodeBytes.length);
								else if(barcodeBytes!= null && (LocationConfig.getLicenseNote().equalsIgnoreCase("IBFI") || LocationConfig.getLicenseNote().equalsIgnoreCase("DITRA")))
								{
										Thread.sleep(barcodeBytes.length);
										// Same condition that assigned printer above, so reset is
										// reached only after printer was set in this call.
										if(!imageAsset.trim().equals(""))
											printer.getToolsUtil().reset();
								
								}
								else
									Thread.sleep(1000);
								// Printed successfully
								status = 2;
								// Close the connection to release resources.
								thePrinterConn.close();
								Looper.myLooper().quit();
						}
				}

				catch (ZebraPrinterConnectionException e) 
				{
					// Connection and interrupt failures report 0 and any other exception reports
					// 1; the finally block reports in every case.
					status = 0;
					e.printStackTrace();
				}
				catch (InterruptedException e) 
				{
					status = 0;
					e.printStackTrace();
				}
				catch (Exception x) 
				{
					status = 1;
					x.printStackTrace();
				}
				finally 
				{
					if (thePrinterConn != null && thePrinterConn.isConnected())
					{
						try
						{
							thePrinterConn.close();
						}
						catch (ZebraPrinterConnectionException e)
						{
							e.printStackTrace();
						}
					}
					AppUtils appUtils = null;
					appUtils.sendPrintResult(
							context, status,
							mapCall);
				}
					}
			}

		}).start();
	}
	
	/**
	 * Shapes UTF-8 Arabic: each two-byte letter is replaced by the shaper's form for its position
	 * in the word, and each Arabic run is reversed. The joined hex is turned back into bytes.
	 */
	public final byte[] encodeArabic(String barcodeInput)
	{
		//Get the input message as bytes.
		byte[] barcodeBytes = barcodeInput.getBytes();
		
		String hexStringEncoded = "";
		String tempBuffer[] = new String[barcodeBytes.length];
		String finalBuffer[] = new String[barcodeBytes.length];
		
		//input and final buffer is hex format.
		String inputBuffer[] = new String[barcodeBytes.length];
		
		int iInput = 0;
		for(byte each: barcodeBytes)
		{
			// A negative byte sign-extends: (byte)0xd8 gives "ffffffd8", so only the last two
			// digits are kept below; values below 16 give one digit and get a leading "0".
			inputBuffer[iInput] = Integer.toHexString((int)each); //STORE HEX VALUE IN INPUTBUFFER
			iInput++;
		}
		
		//Maintain indexes for input, final and temp buffers.
		int iEncode, iFinalBuffer, iTempBuffer, iCountSpace;
		
		//Maintains current Arabic char
		String charCurrent="";
		
		//Maintains next Arabic char
		String charNext="";
		
		//Maintains value of present character
		int iCharPresent;
		
		//True when the next Arabic character starts a word.
		boolean bArabicStart = true;
		
		//True while shaped Arabic characters wait in the temp buffer
		boolean bBufferSync = false;
		
		//Instantiate the shaper
		ArabicShaper oShaper = new ArabicShaper();
		
		//Initialize indexes.
		iEncode=0;
		iFinalBuffer = 0;
		iTempBuffer = 0;
		iCountSpace = 0;
		
		while(iEncode < inputBuffer.length)
		{
			charCurrent = inputBuffer[iEncode];
			
			//Extract the last-two hex byte of the current character
			if(charCurrent.length() > 2)
			{
							charCurrent = charCurrent.substring(charCurrent.length() - 2);
			}
			else if(charCurrent.length() == 2)			
			{
				//Do nothing
			}
			else if(charCurrent.length() == 1)
			{
					charCurrent = "0" + charCurrent;
			}
			else
				charCurrent = "";
				
			
			//Bytes d8, d9, c0 and da start a two-byte Arabic character.
			if(charCurrent.equalsIgnoreCase("d8") || charCurrent.equalsIgnoreCase("d9") 
					|| charCurrent.equalsIgnoreCase("c0") 
					|| charCurrent.equalsIgnoreCase("da"))
			{
				//charNext stores next two hex byte to the lead byte
				charNext = inputBuffer[iEncode+1];
				// A lead byte at the end of the input has no following byte, so the read above
				// throws.
				charNext = charNext.substring(charNext.length() - 2);
				
				//Move past both bytes of the current character
				iEncode = iEncode + 2;
				
				//Determine the end of word condition. Check if end of buffer or next character is "Space"
				boolean endOfWord = false;
				
				//Determine if available buffer is more than the iEncode.
				if(inputBuffer.length != iEncode)
				{
						//Extract the present value of the next character in buffer
						String charNextThree = inputBuffer[iEncode];
						if(charNextThree.length()>=2)
								charNextThree = charNextThree.substring(charNextThree.length() - 2);
						
						//Parse characters to decimal value
						int iCharPresentThree = Integer.parseInt(charNextThree, 16);
						
						
						// A space (32) or carriage return (13) after the letter ends the word.
						if(iCharPresentThree == 32 || iCharPresentThree == 13)
								endOfWord = true;
						else if (charNextThree.equals("d8") || charNextThree.equals("d9")  || charNextThree.equalsIgnoreCase("c0") || charNextThree.equalsIgnoreCase("da"))
								endOfWord = false;
						else
								endOfWord = true;
				}
				else
				{
						//Nothing following the current character. Hence end of word.
						endOfWord = true;
				}
				
				int iArabicIsolate = -1;
				
				// Start and end gives standalone, e.g. a one-letter word; start only gives the
				// first-letter form, end only the last-letter form, neither the medial form.
				if(bArabicStart && endOfWord)
				{
						//Isolated form
						iArabicIsolate = ArabicShaper.FORM_STANDALONE;
				}
				else if(bArabicStart)
				{
						iArabicIsolate = ArabicShaper.FORM_START;
				}
				else if(endOfWord)
				{
						iArabicIsolate = ArabicShaper.FORM_END;
				}
				else if(!bArabicStart)
				{
						iArabicIsolate = ArabicShaper.FORM_MEDIAL;
				}
										
				String result = ""; //Maintains the hex value of shaped character
				
				result = oShaper.shape(charCurrent + charNext, iArabicIsolate);
				boolean bPresent = false;
				// An empty shaper result adds nothing, so that letter is dropped.
				if(!result.equals(""))
				{
					tempBuffer[iTempBuffer] = result;	
					bPresent = true;
				}
				
				if(bPresent)
				{
					iTempBuffer++;
				}
				
				//Mark that the temp buffer holds Arabic characters.
				bBufferSync = true;
				
				//Update space-boolean indicates no spaces maintained in current segment.
				iCountSpace = 0;
				
				//The next Arabic character is inside a word.
				bArabicStart = false;
			}
			else
			{
				// Parsed from two hex digits, so 0 to 255. Only 0 to 127 (ASCII) are copied below;
				// other non-lead bytes are dropped, and iEncode still moves past them.
				iCharPresent = Integer.parseInt(charCurrent, 16);
				
				//Only Latin Representation must be processed
				if(iCharPresent >= 0 && iCharPresent < 128)
				{
					//Space character [32]
					if(iCharPresent == 32) 
					{
						// Spaces after an Arabic letter stay in tempBuffer; iCountSpace counts
						// only those after the last letter, because each letter resets it to 0.
						if(bBufferSync)
						{
								iCountSpace++;
								tempBuffer[iTempBuffer] = charCurrent;
								iTempBuffer++;
						}
						else
						{
								finalBuffer[iFinalBuffer] = charCurrent;
								iFinalBuffer++;
						}
						//Since space is encountered the Arabic Start is maintained true.
						bArabicStart = true;
					}
					else 
					{
						//A Latin character ends the Arabic segment held in the temp buffer
						if(bBufferSync)
						{
								//Copy arabic characters from temp buffer to final output buffer
								//Since arabic, is from right-to-left, the final buffer position would have to be iterated in the backward direction.
								
								for(int iIterate = iTempBuffer-1 -iCountSpace ;iIterate >=0; iIterate--)
								{
										// The run is copied in reverse, leaving out the trailing
										// spaces, which follow it. Temp [A, B, 20, C, 20] with one
										// trailing space gives C, 20, B, A, then 20.
										finalBuffer[iFinalBuffer] = tempBuffer[iIterate];
										iFinalBuffer++;
								}
								while(iCountSpace > 0) //Insert the remaining spaces in final buffer
								{
										finalBuffer[iFinalBuffer] = "20";
										iCountSpace--;
										iFinalBuffer++;
								}
								//reset tempBuffer pointer
								iTempBuffer = 0;
								//Since the tempBuffer content is shifted to final buffer, the sync-boolean is reset.
								bBufferSync = false;
						}
						//Copy current character to final buffer.
						finalBuffer[iFinalBuffer] = charCurrent;
						iFinalBuffer++;
						
						//Set start flag to false
						bArabicStart = false;
					}
				}
				iEncode++;
			}

		}
		//Flush Arabic characters still held in the temp buffer
		if(bBufferSync)
		{
			for(int iIterate = iTempBuffer-1 -iCountSpace ;iIterate >=0; iIterate--)
			{
				finalBuffer[iFinalBuffer] = tempBuffer[iIterate];
				iFinalBuffer++;
			}
			while(iCountSpace > 0)
			{
				finalBuffer[iFinalBuffer] = "20";
				iCountSpace--;
				iFinalBuffer++;
			}
		}
		//Join the final output buffer into one hex string
		for(int i = 0; i < iFinalBuffer; i++)
			hexStringEncoded = hexStringEncoded + finalBuffer[i];

		//Convert hex string to byte arrays and return.
		byte[] bytes = hexToBytes(hexStringEncoded);
		return bytes;
		
		
	}
	
	/**
	 * Thai three-byte letters starting e0 b8 or e0 b9 go through ThaiShaper; other e0 sequences
	 * are skipped whole, and all other bytes pass through as they are.
	 */
	public final byte[] encodeThai(String textInput)
	{
		//Get the input message as bytes.
		byte[] inputBytes = textInput.getBytes();	
		String finalBuffer[] = new String[inputBytes.length];
		String inputBuffer[] = new String[inputBytes.length];
		int iInput = 0;
	
		for(byte each: inputBytes)
		{
			inputBuffer[iInput] = Integer.toHexString((int)each); //STORE HEX VALUE IN INPUTBUFFER
			iInput++;
		}
		
		ThaiShaper oThaiShaper = new ThaiShaper();
		
		int iEncode, iEncodeFinal, iShapePresent;
		iEncode = iEncodeFinal = 0;
		
		String hexStringEncoded = "";
		String result = ""; //Maintains the hex value of shaped character
		String charCurrent = "";
		String charNext = "";
		
		// Never changed, so every letter is shaped with DEFAULT_FORM.
		iShapePresent = ThaiShaper.DEFAULT_FORM;
		
		while(iEncode < inputBuffer.length)
		{	
				charCurrent = inputBuffer[iEncode];
				
				//Extract the last-two hex byte of the current character
				if(charCurrent.length() > 2)
				{
								charCurrent = charCurrent.substring(charCurrent.length() - 2);
				}
				else if(charCurrent.length() == 2)			
				{
					//Do nothing
				}
				else if(charCurrent.length() == 1)
				{
						charCurrent = "0" + charCurrent;
				}
				else
					charCurrent = "";
				
				//Three-byte characters start with e0; only e0 b8 and e0 b9 are shaped, others are skipped.
				if(charCurrent.equalsIgnoreCase("e0"))
				{
							// An e0 among the last two bytes throws when the following bytes are
							// read.
							charNext = inputBuffer[iEncode+1];
							charNext = charNext.substring(charNext.length() - 2);
							if(charNext.equalsIgnoreCase("b8") || charNext.equalsIgnoreCase("b9") )
							{
									String charNextTwo = inputBuffer[iEncode + 2];
									charNextTwo = charNextTwo.substring(charNextTwo.length() - 2);
									result = oThaiShaper.shape(charCurrent + charNext + charNextTwo, iShapePresent);
									iEncode = iEncode + 3;
									if(!result.equals(""))
									{
											// An empty shaper result drops the letter.
											finalBuffer[iEncodeFinal++] = result;
									}
							}
							else
									iEncode = iEncode + 3;
				}
				else
				{
						int iCurrent = Integer.parseInt(charCurrent, 16);
						finalBuffer[iEncodeFinal++] = charCurrent;
						iEncode++;
				}
		}

		//Join the final output buffer into one hex string
		for(int i = 0; i < iEncodeFinal; i++)
				hexStringEncoded = hexStringEncoded + finalBuffer[i];

		//Convert hex string to byte arrays and return.
		byte[] bytes = hexToBytes(hexStringEncoded);
		
		return bytes;
	}
}

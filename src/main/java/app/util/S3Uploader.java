/*
 * Uploads local files to S3 buckets named by LocationConfig and returns a URL built from a
 * configured prefix plus the object key. The constructor picks the credentials, sets the region
 * and, when the s3.url system property is set, overrides the endpoint. uploadImage and uploadFile
 * then reuse that client and differ only in the bucket and URL prefix they read. Each upload logs
 * any failure and returns an empty string, so "" means not uploaded.
 */
package app.util;

import app.data.LocationConfig;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.File;

public class S3Uploader {

	public AmazonS3Client s3Client;
	@SuppressWarnings("deprecation")
	public S3Uploader() {

		try {
			// Location-specific credentials apply only when getTableCount is 0 and both values are
			// non-empty; otherwise the app-wide keys in AppConfig are used.
			if(LocationConfig.getTableCount() == 0 && LocationConfig.getGstLabel() != null &&
					LocationConfig.getGstLabel().length() > 0 && LocationConfig.getPaymentNote() != null &&
					LocationConfig.getPaymentNote().length() > 0) {

				s3Client = new AmazonS3Client(new BasicAWSCredentials(
						LocationConfig.getGstLabel(), LocationConfig.getPaymentNote()));
			}else{
				s3Client = new AmazonS3Client(new BasicAWSCredentials(
						AppConfig.awsAccessKey, AppConfig.awsSecretKey));
			}
			//sets to Asia Pacific (Singapore) 
			s3Client.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));
			// a run points the storage at this machine (the sync server stand-in keeps the files)
			if (System.getProperty("s3.url") != null) {
				s3Client.setEndpoint(System.getProperty("s3.url"));
				// Path-style access puts the bucket name in the URL path instead of the host name,
				// which a custom endpoint address needs.
				s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
			}
		} catch (Exception e) {
			// If construction fails, s3Client can stay null; a later upload then throws
			// NullPointerException, which the generic handler catches before returning "".
			AppLogger.logException("S3Upload ", e, S3Uploader.class.getSimpleName());
			e.printStackTrace();
		}
	}

	public String uploadImage(String filePath, String refId) {
		try {

			// refId is both the object key and the suffix of the returned URL, so key "a.jpg"
			// yields the configured prefix followed by "a.jpg".
			PutObjectRequest por = new PutObjectRequest(
					LocationConfig.getReportTitle(), refId, new File(filePath));
			s3Client.putObject(por);
			//returns the complete URL
			return LocationConfig.getSupportEmail()+refId;
		} catch (AmazonServiceException ex) {

			AppLogger.logException("UploadImageToS3 ", ex, S3Uploader.class.getSimpleName());

		} catch (AmazonClientException ex) {

			AppLogger.logException("UploadImageToS3 ", ex, S3Uploader.class.getSimpleName());

		} catch (Exception ex) {

			AppLogger.logException("UploadImageToS3 ", ex, S3Uploader.class.getSimpleName());
		}
		return "";
	}

	public String uploadFile(String filePath,String refId) {

		try {

			PutObjectRequest por = new PutObjectRequest(
					LocationConfig.getReportPrefix(), refId, new File(filePath));
			s3Client.putObject(por);
			//returns the complete URL
			return LocationConfig.getSignatureText()+refId;
		} catch (AmazonServiceException ex) {

			AppLogger.logException("UploadToS3 ", ex, S3Uploader.class.getSimpleName());

		} catch (AmazonClientException ex) {

			AppLogger.logException("UploadToS3 ", ex, S3Uploader.class.getSimpleName());

		} catch (Exception ex) {

			AppLogger.logException("UploadToS3 ", ex, S3Uploader.class.getSimpleName());
		}
		return "";

	}

}

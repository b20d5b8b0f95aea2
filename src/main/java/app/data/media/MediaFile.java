package app.data.media;

/** One media file the sync uploads: where it is on the device and the row it belongs to. */
public class MediaFile {
    private int routeKey;
    private int visitKey;
    private int transactionKey;
    private int assetId;
    private int surveyId;
    private int questionId;
    private int taskId;
    private String subTaskId;
    private String filePath;
    private String digitalPhotoPath;
    private String thumbnailPath;

    public int getRouteKey() { return routeKey; }
    public void setRouteKey(int routeKey) { this.routeKey = routeKey; }
    public int getVisitKey() { return visitKey; }
    public void setVisitKey(int visitKey) { this.visitKey = visitKey; }
    public int getTransactionKey() { return transactionKey; }
    public void setTransactionKey(int transactionKey) { this.transactionKey = transactionKey; }
    public int getAssetId() { return assetId; }
    public void setAssetId(int assetId) { this.assetId = assetId; }
    public int getSurveyId() { return surveyId; }
    public void setSurveyId(int surveyId) { this.surveyId = surveyId; }
    public int getQuestionId() { return questionId; }
    public void setQuestionId(int questionId) { this.questionId = questionId; }
    public int getTaskId() { return taskId; }
    public void setTaskId(int taskId) { this.taskId = taskId; }
    public void setSubTaskId(String subTaskId) { this.subTaskId = subTaskId; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getDigitalPhotoPath() { return digitalPhotoPath; }
    public void setDigitalPhotoPath(String digitalPhotoPath) { this.digitalPhotoPath = digitalPhotoPath; }
    public String getThumbnailPath() { return thumbnailPath; }
    public void setThumbnailPath(String thumbnailPath) { this.thumbnailPath = thumbnailPath; }
}

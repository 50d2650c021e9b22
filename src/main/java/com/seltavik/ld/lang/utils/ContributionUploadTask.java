/*
 * Sends one crowdsourced contribution to a web service on a background thread, in one of two
 * modes. A new contribution turns its data items into an XML document and packs it with the other
 * fields into a URL-encoded form query. A stored LanguageModel is resent with the query saved
 * earlier. In both modes, any image and audio files are uploaded first as multipart requests, and
 * then the form is posted. A success reply marks a stored record as synced, while a new
 * contribution that cannot be sent is saved to the database with a timestamp so it can be resent
 * later.
 */
package com.seltavik.ld.lang.utils;

import android.app.Activity;
import android.os.AsyncTask;

import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.model.LanguageModel;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public final class ContributionUploadTask extends AsyncTask
{
    protected Activity activity;
    private ApiClient uploader;
    private String xmlString;
    private String contributionName;
    private LanguageModel entity;
    /**
     * Chooses the mode: true to resend a stored LanguageModel, false to build and send a new
     * contribution.
     */
    private boolean fromEntity = false;
    private String serverResponse;
    private ArrayList<String> dataItems;
    private String imagePath;
    private String audioPath;
    private String productLine;
    private String datasetCode;
    /**
     * Set in sendContribution before posting, because keepForLater reads it and saves it with the
     * record.
     */
    private String requestUrl;
    private String email;
    private String appName;

    public ContributionUploadTask()
    {
    }

    /**
     * Resend mode takes the paths, product line and app name from the model, and later posts
     * model.requestUrl; contributionName, dataItems and datasetCode stay null.
     */
    public ContributionUploadTask(Activity activity, LanguageModel model, String email)
    {
        fromEntity = true;
        this.activity = activity;
        imagePath = model.imagePath;
        audioPath = model.audioPath;
        entity = model;
        productLine = model.productLine;
        this.email = email;
        appName = model.appName;
    }

    /**
     * New-contribution mode; dataItems must not be null, since sendContribution iterates over it.
     */
    public ContributionUploadTask(Activity activity, String contributionName, ArrayList<String> dataItems, String imagePath, String audioPath, String productLine, String datasetCode, String email, String appName)
    {
        fromEntity = false;
        this.contributionName = contributionName;
        this.activity = activity;
        this.dataItems = dataItems;
        this.imagePath = imagePath;
        this.audioPath = audioPath;
        this.productLine = productLine;
        this.datasetCode = datasetCode;
        this.email = email;
        this.appName = appName;
    }

    @Override
    protected final void onPreExecute()
    {

    }

    /**
     * Always returns null, so onPostExecute gets no result; the outcome shows only as side effects
     * (files, database, activity).
     */
    private String sendContribution(){
        uploader = new ApiClient();
        if (!fromEntity)
        {
            String appId = "YOUR_APP_ID";
            StringBuilder builder = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\t<crowdsourcing>");

            for(int i = 0; i < dataItems.size(); i++)
            {
                // Keys are numbered from 1 by position, so items ["a","b"] give attribute1=a and
                // attribute2=b, each value wrapped in CDATA.
                String key = "attribute" + (i + 1);
                String value = dataItems.get(i);
                String item = "<data><key>" + key + "</key><value><![CDATA[" + value + "]]></value></data>";
                builder.append(item);
            }

            builder.append("</crowdsourcing>");

            xmlString =  builder.toString();
            // Each value is URL-encoded on its own, so the whole XML document travels as the
            // single xmlstring parameter.
            requestUrl = "format=xml&platform=android&token=YOUR_API_TOKEN&action=crowdsourcingdata&email=" + encodeValue(email) + "&app_id=" + encodeValue(appId) + "&prod_line=" + encodeValue(productLine) + "&dataset_code=" + encodeValue(datasetCode) + "&app_name=" + "Speak Turkish".replaceAll(" ", "%20") + "&xmlstring=" + encodeValue(xmlString);
            try
            {
                if (AppHelper.isNetworkConnected(activity))
                {
                    try
                    {
                        postXml(requestUrl);
                    }
                    catch (Exception e)
                    {
                        // Catches everything postXml throws, including the null-response exception
                        // and the RuntimeException from a failed file upload, so the contribution
                        // is kept.
                        e.printStackTrace();
                        // Sending failed: keep the contribution to send it later
                        keepForLater();
                    }
                }
                else
                {
                    // Offline: keep the contribution to send it later
                    keepForLater();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            try
            {
                // In resend mode a failure is only printed; the stored record stays unsynced and
                // no second copy is saved.
                postXml(entity.requestUrl);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void postXml(String requestUrl)
    {
        // A null or empty path skips that upload.
        if(imagePath != null && !imagePath.equalsIgnoreCase(""))
        {
            // Runs before the form post; an IOException here becomes a RuntimeException and stops
            // the post.
            ContributionUploadTask.uploadFile(imagePath, "image", productLine);
        }
        if(audioPath != null && !audioPath.equalsIgnoreCase(""))
        {
            ContributionUploadTask.uploadFile(audioPath, "audio", productLine);
        }

        serverResponse = ApiClient.postForm("https://api.crowdsourcing.example/cs/csource/", requestUrl);
        if (serverResponse == null)
        {
            // Throwing lets the caller in new-contribution mode keep the data for later.
            throw new IllegalStateException("The contribution could not be sent");
        }

        // Only a reply containing "Success" counts as delivered; in new-contribution mode nothing
        // else is done.
        if(serverResponse != null && serverResponse.length() != 0 && serverResponse.contains("Success"))
        {
            if (fromEntity)
            {
                // init is called before markSynced so the database is ready.
                DatabaseUtils.init(activity);
                DatabaseUtils.markSynced(entity.id);
            }
        }
    }

    private void keepForLater()
    {
        // Pattern gives the weekday, day, month, year and 24-hour time in the default locale.
        String timeStamp = new SimpleDateFormat("EEE, d MMM yyyy, HH:mm").format(Calendar.getInstance().getTime());
        // This local entity hides the field and carries requestUrl, so a later resend posts the
        // same query.
        LanguageModel entity = new LanguageModel(contributionName, imagePath, audioPath, requestUrl, timeStamp, productLine, appName);
        DatabaseUtils.init(activity);
        DatabaseUtils.saveContribution(entity);
    }

    private static String encodeValue(String value)
    {
        try
        {
            // String.valueOf turns null into the text "null", so encode never gets null.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return String.valueOf(value);
        }
    }

    private static void uploadFile(String path, String typeName, String productLine)
    {
        File uploadFile = new File(path);
        String requestURL = "https://uploads.example/dataUploader";

        try
        {
            MultipartUploader multipart = new MultipartUploader(requestURL, "UTF-8");
            multipart.addField("fltype", typeName);
            multipart.addField("prodline", productLine);
            multipart.addFile("file", uploadFile);
            List<String> response = multipart.upload();
            System.out.println("SERVER REPLIED:");
            // The local file is deleted only when the last reply line contains "Success"; the
            // reply is printed either way.
            if (response.get(response.size() - 1).contains("Success") && uploadFile.exists())
            {
                uploadFile.delete();
            }
            Iterator<String> res = response.iterator();
            String line;

            while (res.hasNext())
            {
                line = res.next();
                System.out.println(line);
            }
        }
        catch (IOException e)
        {
            System.err.println(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        // params are ignored; all inputs come from the constructor.
        return sendContribution();
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        // Only new-contribution mode closes the activity; resend mode leaves it open.
        if (!fromEntity) {
            activity.finish();
        }
        System.out.println("Contribution Post Execution");
    }
}

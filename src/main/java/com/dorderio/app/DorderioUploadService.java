/*
 * Uploads the photos of the session's new book to S3-compatible storage from an Android service,
 * then asks the backend to build or extend the project. A "start" intent runs a setup thread that
 * may first request a new project id, then configures a TransferManager and a fixed pool. In that
 * pool one producer picks the next local photo that needs uploading and puts it on a bounded
 * queue, while uploadThreadCount consumers take, resize, upload and report each photo. Shared
 * state lives in the session.newBook maps, partly guarded by uploadLock, and status flows out
 * through updateStatus. Once nothing is left and the user has finished picking, the producer
 * submits the book, creates the project and shuts the pool down; "cmdBookShouldBeReady" then posts
 * a completion notification and stops the service.
 */
package com.dorderio.app;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.mobileconnectors.s3.transfermanager.Upload;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.solrelix.dorderio.R;
import com.dorderio.app.activity.main.MainActivity;
import com.dorderio.app.activity.main.ViewerActivity;
import com.dorderio.app.ApiUrls;
import com.dorderio.app.model.CommandEvent;
import com.dorderio.app.model.Page;
import com.dorderio.app.model.Photo;
import com.dorderio.app.model.Project;
import com.dorderio.app.network.ApiRequest;
import com.dorderio.app.network.ApiRequestCallback;
import com.dorderio.app.network.ConnectivityChangeReceiver;
import com.dorderio.app.session.SessionHolder;
import com.dorderio.app.utilities.AccountState;
import com.dorderio.app.utilities.JsonSerializer;
import com.dorderio.app.utilities.ProjectCreator;
import com.dorderio.app.utilities.ViewUtils;
import com.dorderio.core.base.IntentKeys;
import com.dorderio.core.base.Prefs;
import com.dorderio.core.util.Connectivity;
import com.dorderio.core.util.DialogUtils;
import com.dorderio.core.util.Logger;
import com.dorderio.core.util.Toaster;
import okhttp3.FormBody;
import okhttp3.RequestBody;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class DorderioUploadService extends Service
{
  /**
   * Registered on the first "start" and unregistered in onDestroy, so it lives for the whole
   * upload run.
   */
  private ConnectivityChangeReceiver connectivityReceiver;

  /**
   * Created only by "start_foreground" or the ready event; until then updateStatus skips the
   * notification refresh.
   */
  private NotificationCompat.Builder notificationBuilder;
  private NotificationManager notificationManager;

  /**
   * Both counts are recomputed by each consumer before it uploads and feed the notification's
   * progress bar in updateStatus.
   */
  int totalPhotoCount;
  int donePhotoCount;
  String statusText = "Initializing...";
  boolean showSpinner;

  /**
   * Reset to false at start; the producer, consumers, progress listener and finishing step all
   * check it before doing more work.
   */
  boolean cancelled;
  /**
   * Set once the producer finds nothing to pick and no upload in flight, which stops any further
   * picking.
   */
  boolean finished;

  TransferManager transferManager;
  /**
   * Null means no run has started; set from the "user_hash" extra and used as the prefix of every
   * uploaded file name.
   */
  String userHash;

  SessionHolder session;
  /**
   * Guards picking and marking photos, resizing together with reading resizeSize, and writes to
   * arrayOfRedissedImages; Java monitors are reentrant, so resizePhoto taking it again inside a
   * consumer's block does not deadlock.
   */
  final Object uploadLock = new Object();
  int uploadThreadCount = 3;
  /**
   * Written by resizePhoto and read straight after under the same lock, so each consumer gets the
   * size for its own photo.
   */
  int resizeSize;
  /**
   * Each upload increments it and the value is appended to the file name; cancelled, failed or
   * interrupted uploads decrement it.
   */
  AtomicInteger inFlightCount = new AtomicInteger(0);
  /**
   * Capacity equals the consumer count (3, since uploadThreadCount is initialised first), so the
   * producer's put blocks while three photos already wait.
   */
  BlockingQueue<Photo> photoQueue = new ArrayBlockingQueue<Photo>(uploadThreadCount);
  /**
   * Sized in the run to one thread per consumer plus the producer, so no task waits for a free
   * pool thread.
   */
  ExecutorService executorService;

  /**
   * Set when the run starts; when the in-flight set empties it is overwritten with the elapsed
   * milliseconds for logging.
   */
  long startTime;

  @Override
  public IBinder onBind(Intent intent)
  {
    // Binding is not supported; clients drive the service only through startService intents and
    // their actions.
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // The action must be non-null, because a switch on a null String throws NullPointerException.
    final String action = intent.getAction();
    Logger.debug("onStartCommand called \u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014 with action: " + action);

    switch (action)
    {
      case "start":
        // Repeated "start" intents during a run are ignored, because userHash stays set once the
        // first one is handled.
        if (userHash == null) // Then we're not already uploading
        {
          session = SessionHolder.AppHolder.get();
          userHash = intent.getStringExtra("user_hash");

          Logger.debug("handleStart called \u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
          connectivityReceiver = new ConnectivityChangeReceiver();
          IntentFilter intentFilter = new IntentFilter();
          intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
          registerReceiver(connectivityReceiver, intentFilter);
          Logger.debug("USER HASH: " + Prefs.getString(Prefs.get((String) null), "user_hash"));
          startTime = System.currentTimeMillis();
          // Setup runs on its own thread so that onStartCommand returns at once on the main
          // thread.
          new Thread(new Runnable() {
            @Override
            public void run()
            {
              try
              {
                Logger.debug("startUpload called \u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");

                statusText = "Initializing...";
                updateStatus();
                cancelled = false;

                // For a new book the backend creates the project; its plain-text reply is trimmed
                // into projectId, which each later photo report sends as scrapbookId.
                if (session.newBook.is_new)
                {
                  ApiRequest createRequest = new ApiRequest(DorderioUploadService.this, "inkive/createinkiveforme", null);
                  createRequest.plainTextResponse = true;
                  createRequest.execute(new ApiRequestCallback()
                  {
                    @Override
                    public Object parseResponse()
                    {
                      session.newBook.projectId = responseString.trim();
                      Logger.debug("New project ID From Server: " + responseString);
                      return null;
                    }
                  });
                }

                // Picked up by the next updateStatus, which copies it into
                // newBook.spinActivityIndicator.
                showSpinner = true;

                if (cancelled) return;
                // Without selected photos setup ends here, before the TransferManager and pool
                // exist, so no upload runs in this start.
                if (session.newBook.selectedPhotos == null) return;
                // --------------------------- START CONFIGURATION ---------------------------

                BasicAWSCredentials amazonS3Credentials = new BasicAWSCredentials(Prefs.getString(Prefs.get((String) null), "s3_key"), Prefs.getString(Prefs.get((String) null), "s3_secret"));
                // The credentials come from the "s3_key" and "s3_secret" preferences.
                transferManager = new TransferManager(amazonS3Credentials);
                // The storage is the backend's, at the address that its setting names
                transferManager.getAmazonS3Client().setEndpoint(ApiUrls.INSTANCE.getStorageUrl());
                // Path-style access puts the bucket into the URL path after the endpoint rather
                // than into the host name.
                transferManager.getAmazonS3Client().setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
                executorService = Executors.newFixedThreadPool(uploadThreadCount + 1);

                // Producer: repeatedly chooses one photo to upload and hands it to the consumers
                // through photoQueue.
                executorService.submit(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    // Runs until shutdownNow interrupts the thread; an interrupt during sleep or
                    // put reaches the catch below and ends the loop.
                    while (!Thread.currentThread().isInterrupted())
                    {
                      try
                      {
                        Photo photo = null;
                        // Choosing a photo and marking it in currentlyUploadedPhotos happen under
                        // one lock, so a later pass cannot pick the same photo while it is still
                        // in flight.
                        synchronized (uploadLock)
                        {
                          if (!cancelled && !finished)
                          {
                            // First pass walks placed photos in page order and looks only at local
                            // ones not in flight; a never-uploaded photo is taken, and an uploaded
                            // one is taken again only if it went up smaller than its current size,
                            // e.g. uploadedSize 800 with a stored size 1600 is re-uploaded, while
                            // uploadedSize 1600 gets progress 1.
                            pages:
                            for (Page page : session.newBook.pages)
                            {
                              for (Photo p : page.photosOnPage)
                              {
                                if (p.type == Photo.TYPE_LOCAL && !session.newBook.currentlyUploadedPhotos.containsKey(p.url))
                                {
                                  if (!session.newBook.arrayOfRedissedImages.containsKey(p.url))
                                  {
                                    photo = p;
                                    session.newBook.currentlyUploadedPhotos.put(photo.url, photo);
                                    break pages;
                                  }
                                  else // we already have redis url for this photo
                                  {
                                    Photo redissedPhoto = session.newBook.arrayOfRedissedImages.get(p.url);
                                    Integer photoSizeInt = session.newBook.sizesForPhotos.get(p.photoId);
                                    // With no stored size the sentinel from resizePhoto is used,
                                    // so any photo uploaded at a stored size below it is sent
                                    // again at full size.
                                    int size = photoSizeInt == null ? 9001 : photoSizeInt;
                                    // check uploadedSize with new sizeInt
                                    if (redissedPhoto.uploadedSize < size)
                                    {
                                      photo = p;
                                      session.newBook.currentlyUploadedPhotos.put(photo.url, photo);
                                      break pages;
                                    }
                                    else // the photo is as big as or bigger than the default one
                                    {
                                      // Progress 1 makes countDonePhotos count this photo as done
                                      // without uploading it again.
                                      p.progress = 1;
                                    }
                                  }
                                }
                              }
                            }

                            // Second pass over every selected photo runs only when unplaced photos
                            // are uploaded too; unlike the first pass it takes only never-uploaded
                            // photos and does no size check.
                            if (photo == null && !session.newBook.uploadOnlyPlacedPhotos)
                            {
                              for (Photo p : session.newBook.selectedPhotos)
                              {
                                if (!session.newBook.arrayOfRedissedImages.containsKey(p.url)
                                    && !session.newBook.currentlyUploadedPhotos.containsKey(p.url)
                                    && p.type == Photo.TYPE_LOCAL)
                                {
                                  photo = p;
                                  session.newBook.currentlyUploadedPhotos.put(photo.url, photo);
                                  break;
                                }
                              }
                            }
                          }
                        }

                        if (photo == null)
                        {
                          // Finishing needs the user to have finished picking and the device to be
                          // online; otherwise the producer sleeps 10 seconds and checks again.
                          if (session.newBook.userFinishedPicking
                              && Connectivity.isOnline(DorderioUploadService.this))
                          {
                            int currentlyUploadedSizeBefore = session.newBook.currentlyUploadedPhotos.size();
                            // The run finishes only when no upload is in flight; consumers remove
                            // entries on success, failure, cancel and interrupt.
                            if (currentlyUploadedSizeBefore == 0)
                            {
                              finished = true;
                              Logger.debug("currentlyUploadedSizeBefore finishHim: " + currentlyUploadedSizeBefore);

                              Logger.debug("finishHim called \u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
                              long finishTime = System.currentTimeMillis();
                              Logger.debug("finishTime: " + finishTime);

                              if (!cancelled)
                              {
                                Logger.debug("triggering inkive me proccess");

                                statusText = session.newBook.is_new ? "Building project" : "Adding photos";
                                updateStatus();

                                // Deletes the app's cache directory and its contents before the
                                // book is submitted.
                                ViewUtils.deleteDir(getCacheDir());

                                try
                                {
                                  JSONObject resultDict;
                                  // doItForMe selects uploadPhotos, otherwise uploadPages; either
                                  // result is read the same way below.
                                  if (session.newBook.doItForMe)
                                  {
                                    resultDict = session.newBook.uploadPhotos(DorderioUploadService.this);
                                  }
                                  else
                                  {
                                    resultDict = session.newBook.uploadPages(DorderioUploadService.this);
                                  }

                                  // The page to open defaults to 1 when the reply has no
                                  // "new_page".
                                  int newPage = 1;
                                  if (resultDict.has("new_page")) newPage = resultDict.getInt("new_page");

                                  // With a "scrapbookId" the persisted draft under "keyNewBook" is
                                  // dropped and the project is created; without it the user is
                                  // only told to check manually.
                                  if (resultDict.has("scrapbookId"))
                                  {
                                    Prefs.remove(Prefs.get((String) null), "keyNewBook");
                                    new ProjectCreator(resultDict.getString("scrapbookId"), newPage, false).create(DorderioUploadService.this);
                                  }
                                  else
                                  {
                                    Toaster.show(DorderioUploadService.this, "Your project seems to have been created, but the app is unable to check if the designs are generated. Please check yourself by navigating and refreshing MyProjects tab!");
                                  }
                                } catch (Exception e)
                                {
                                  Logger.error(e);
                                }
                              }

                              // Interrupts every pool thread, this producer included, so consumers
                              // blocked in take and the producer all leave their loops.
                              executorService.shutdownNow();
                            }
                          }

                          // After a finish, the interrupt flag set by shutdownNow makes this sleep
                          // throw at once, so the catch breaks the loop.
                          Thread.sleep(10 * 1000);
                          continue;
                        }

                        // Blocks while the queue already holds three photos, which throttles
                        // picking to the consumers' pace.
                        photoQueue.put(photo);
                      } catch (InterruptedException e)
                      {
                        Logger.debug("Producer thread interrupted");
                        break;
                      }
                    }
                  }
                });


                // Each consumer takes one photo at a time, resizes it, uploads it and waits for
                // the upload to end.
                for (int i = 0; i < uploadThreadCount; ++i)
                {
                  final int threadNum = i;
                  executorService.submit(new Runnable()
                  {
                    @Override
                    public void run()
                    {
                      while (!Thread.currentThread().isInterrupted())
                      {
                        Photo taken = null;
                        try
                        {
                          Logger.debug("consumer thread " + threadNum + " about to take photo");
                          // Blocks until the producer puts a photo, or throws when shutdownNow
                          // interrupts the thread.
                          final Photo photo = photoQueue.take();
                          taken = photo;
                          Logger.debug("in uploadPhoto with " + photo.url + " : " + photo);
                          if (!cancelled)
                          {
                            final int imageNum = inFlightCount.incrementAndGet();
                            // Refreshed here so that the status text set after this upload
                            // reflects the current counts.
                            donePhotoCount = countDonePhotos();
                            totalPhotoCount = countTotalPhotos();

                            // The counter is appended to the millisecond timestamp without a
                            // separator, e.g. timestamp 123456 and imageNum 4 give "-1234564", so
                            // two consumers in the same millisecond get different keys.
                            String fileName = userHash + "-" + System.currentTimeMillis() + imageNum;
                            String photoUploadToS3Key = "virginia/original/" + fileName + ".jpg";
                            // Only logged; the key saved on the photo is what gets reported to the
                            // backend.
                            String originalUrl = "http://media.uploads.example/" + photoUploadToS3Key;
                            Logger.debug("originalUrl: " + originalUrl);
                            photo.s3uploadKey = photoUploadToS3Key;
                            final int photoResizeSize;
                            File file;
                            // Resizing and reading resizeSize under one lock keeps another
                            // consumer from overwriting resizeSize between the call and the read.
                            synchronized (uploadLock)
                            {
                              file = resizePhoto(photo, fileName);
                              photoResizeSize = resizeSize;
                            }
                            Logger.debug("file: " + file);

                            // ------------------------ Upload Object ----------------------

                            Logger.debug("b4 cancel all 1 " + photo.url + " : " + photo);

                            if (!cancelled)
                            {
                              Logger.debug("after cancel all 1 " + photo.url + " : " + photo);
                              // Upload is asynchronous and returns a handle; the object is stored
                              // with a public-read ACL.
                              final Upload upload = transferManager.upload(new PutObjectRequest("media.uploads.example", photoUploadToS3Key, file).withCannedAcl(CannedAccessControlList.PublicRead));
                              Logger.debug("after upload launch 1 " + photo.url + " : " + photo);

                              // Called from the SDK's threads; progress is stored as a fraction,
                              // e.g. 45 percent becomes 0.45, both on the photo and in
                              // progressOfUploads.
                              upload.addProgressListener(new ProgressListener()
                              {
                                @Override
                                public void progressChanged(ProgressEvent event)
                                {
                                  if (!cancelled)
                                  {
                                    photo.progress = (float) upload.getProgress().getPercentTransferred() / (float) 100.0;
                                    Logger.debug("sm.newBook.progressOfUploads: " + session.newBook.progressOfUploads);
                                    session.newBook.progressOfUploads.put(photo.url, photo.progress);
                                    Logger.debug("progress " + photo.url + " : " + photo);
                                    Logger.debug(String.valueOf(threadNum) + ": " + photo + " :Image " + imageNum + " progress: " + upload.getProgress().getPercentTransferred() + "%, " + photo.photoId);

                                    // On completion a separate thread reports the upload to the
                                    // backend, so the SDK's callback thread is not held by the
                                    // network request.
                                    if (event.getEventCode() == ProgressEvent.COMPLETED_EVENT_CODE)
                                    {
                                      Logger.debug("Upload of image " + imageNum + " complete");

                                      new Thread(new Runnable()
                                      {
                                        @Override
                                        public void run()
                                        {
                                          try
                                          {
                                            if (!cancelled)
                                            {
                                              Logger.debug("triggering image resize for assetId: " + photo.assetId);
                                              statusText = "Processing";
                                              updateStatus();

                                              // The form tells the backend which bucket and key
                                              // hold the upload and which project the photo
                                              // belongs to.
                                              RequestBody formEncodingBuilder = new FormBody.Builder()
                                                  .add("type", "me")
                                                  .add("bucket", "media.uploads.example")
                                                  .add("key", photo.s3uploadKey)
                                                  .add("scrapbookId", session.newBook.projectId)
                                                  .build();

                                              new ApiRequest(DorderioUploadService.this, "upload/successasync", formEncodingBuilder).execute(new ApiRequestCallback()
                                              {
                                                @Override
                                                public Object parseResponse() throws JSONException
                                                {
                                                  // On success the backend photo id and the size
                                                  // actually uploaded (the sentinel when unresized)
                                                  // are recorded, which lets the producer's size check
                                                  // skip this photo later.
                                                  if (responseJson != null && responseJson.has("success") && responseJson.getBoolean("success"))
                                                  {
                                                    photo.platformPhotoId = responseJson.getString("photoId");
                                                    Logger.debug("resultDict.getString(photoId): " + responseJson.getString("photoId"));
                                                    photo.uploadedSize = photoResizeSize;
                                                    // Only the first successful upload of the book sets
                                                    // this timestamp.
                                                    if (session.newBook.firstUploadTimestamp == 0)
                                                    {
                                                      session.newBook.firstUploadTimestamp = System.currentTimeMillis();
                                                    }
                                                    synchronized (uploadLock)
                                                    {
                                                      Logger.debug("photo.platformPhotoId inside synchronized: " + photo.platformPhotoId);
                                                      Logger.debug("photo: " + String.valueOf(photo));
                                                      // Written under the lock so the producer's passes
                                                      // see a consistent map.
                                                      session.newBook.arrayOfRedissedImages.put(photo.url, photo);
                                                    }
                                                    // The draft is saved after each success, so finished
                                                    // uploads are kept in preferences.
                                                    DorderioUploadService.persistUnfinishedProject();
                                                  }

                                                  // Removed whether or not the backend accepted it; a
                                                  // rejected photo stays out of arrayOfRedissedImages,
                                                  // so the producer picks it again.
                                                  session.newBook.currentlyUploadedPhotos.remove(photo.url);
                                                  Logger.debug("sm.newBook.currentlyUploadedPhotos: " + session.newBook.currentlyUploadedPhotos);
                                                  if (session.newBook.currentlyUploadedPhotos.size() == 0)
                                                  {
                                                    startTime = System.currentTimeMillis() - startTime;
                                                    Logger.debug("ALL PHOTOS FINISHED in " + (startTime / 1000.0) + " seconds!!!");
                                                  }
                                                  return null;
                                                }
                                              });
                                            }
                                          } catch (Exception e)
                                          {
                                            Logger.error(e);
                                            // Resetting progress to 0 and freeing the photo lets
                                            // the UI show it as not done and lets the producer
                                            // pick it again.
                                            photo.progress = 0;
                                            session.newBook.progressOfUploads.put(photo.url, photo.progress);
                                            session.newBook.currentlyUploadedPhotos.remove(photo.url);
                                          }
                                        }
                                      }).start();
                                    }
                                    else if (event.getEventCode() == ProgressEvent.CANCELED_EVENT_CODE || event.getEventCode() == ProgressEvent.FAILED_EVENT_CODE)
                                    {
                                      Logger.debug("shit");
                                      // A failed or cancelled transfer frees the photo for another
                                      // attempt and lowers the in-flight counter.
                                      session.newBook.currentlyUploadedPhotos.remove(photo.url);
                                      inFlightCount.decrementAndGet();
                                    }
                                  }
                                }
                              });

                              Logger.debug("wait for result " + photo.url + " : " + photo);
                              // Block until the upload finishes
                              try
                              {
                                // Waiting here keeps each consumer to one transfer at a time, so
                                // at most uploadThreadCount transfers run together.
                                upload.waitForCompletion();
                              } catch (InterruptedException e)
                              {
                                Logger.debug(e);
                                // An interrupted wait releases the photo the same way a failed
                                // transfer does.
                                session.newBook.currentlyUploadedPhotos.remove(photo.url);
                                inFlightCount.decrementAndGet();
                              }

                              // Only stored here; it reaches the UI on the next updateStatus call.
                              statusText = "Uploading " + (donePhotoCount + 1) + " of " + totalPhotoCount;
                            }
                          }
                        } catch (InterruptedException e)
                        {
                          Logger.debug("Consumer thread interrupted");
                          break;
                        } catch (RuntimeException e)
                        {
                          Logger.error(e);
                          if (taken != null) session.newBook.currentlyUploadedPhotos.remove(taken.url);
                        }
                      }
                    }
                  });
                }

                // --------------------------- END CONFIGURATION ---------------------------
              } catch (Exception e)
              {
                // A failure during setup is only logged; no producer or consumer is started after
                // it.
                Logger.error(e);
              }
            }
          }).start();
        }
        break;
      case "stop":
        // Removes only the foreground notification; the service and any upload threads keep
        // running.
        stopForeground(true);
        break;
      case "start_foreground":
        // Foreground notification
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent notifIntent = new Intent(this, MainActivity.class);
        notifIntent.putExtra("argShowUploadFragment", true);

        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, and FLAG_IMMUTABLE
        // keeps other apps from changing it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (DialogUtils.hasChannel(this, ".3.default"))
        {
          notificationBuilder = new NotificationCompat.Builder(this, ".3.default");
          notificationBuilder
              .setSmallIcon(android.R.drawable.stat_sys_upload)
              .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
              .setContentTitle("Upload in progress")
              .setContentIntent(pendingIntent)
              .setContentText(statusText)
              .setTicker("Uploading photos...")
              .setProgress(0, 0, true);
          // The same notification id is used by updateStatus and the ready notification, so each
          // one replaces this notification rather than adding another.
          startForeground(179, notificationBuilder.build());
        }

        break;
      case "test":
        // Needs a prior "start", because session is assigned only there.
        Toaster.show(this, "book desc: " + session.newBook.desc);
        break;
      default:
        Logger.warn("Unrecognized action " + action);
    }

    // Not sticky: if the process is killed the system does not restart the service on its own.
    return Service.START_NOT_STICKY;
  }

  /**
   * Decodes the photo's file, scales it so its longer side equals the size stored for its photoId
   * (4000x3000 with 1600 gives 1600x1200), rotates it by its orientation and saves it under
   * fileName; it also leaves the chosen size in resizeSize for the caller to read under
   * uploadLock.
   */
  final File resizePhoto(Photo photo, String fileName)
  {
    synchronized (uploadLock)
    {
      BitmapFactory.Options bmOptions = new BitmapFactory.Options();

      bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
      Bitmap bmp = BitmapFactory.decodeFile(photo.url, bmOptions);

      Integer photoSizeInt = session.newBook.sizesForPhotos.get(photo.photoId);
      resizeSize = photoSizeInt == null ? 9001 : photoSizeInt;

      // 9001 means the photo keeps its original size
      if (resizeSize != 9001)
      {
        int[] newSize = new int[2];
        int longerSide = resizeSize;

        // A square photo takes the else branch, where both sides come out equal to longerSide.
        if (photo.size.getWidth() > photo.size.getHeight())
        {
          newSize[0] = longerSide;
          // Integer division truncates, so the shorter side is rounded down.
          newSize[1] = (int) ((longerSide * photo.size.getHeight()) / photo.size.getWidth());
        }
        else
        {
          newSize[0] = (int) ((longerSide * photo.size.getWidth()) / photo.size.getHeight());
          newSize[1] = longerSide;
        }

        bmp = ViewUtils.resizeBitmap(bmp, newSize[0], newSize[1]);
        Logger.debug("resized to: " + bmp.getWidth() + ", " + bmp.getHeight());
      }

      // Rotation comes after resizing, so the longer side is computed on the unrotated dimensions.
      if (photo.orientation != 0)
      {
        bmp = ViewUtils.rotateBitmap(bmp, photo.orientation);
      }

      return ViewUtils.saveBitmap(bmp, fileName, this);
    }
  }

  /**
   * Counts photos that will be uploaded: when only placed photos count, just those with a badge
   * above zero, otherwise every selected photo.
   */
  final int countTotalPhotos()
  {
    int totalPhotoCount = 0;
    if (session.newBook.uploadOnlyPlacedPhotos)
    {
      for (Photo p : session.newBook.selectedPhotos) if (p.badge > 0) totalPhotoCount++;
    }
    else totalPhotoCount = session.newBook.selectedPhotos.size();

    return totalPhotoCount;
  }

  /**
   * A photo counts as done only when its progress is exactly 1, set either by the producer's skip
   * or by an upload reaching 100 percent.
   */
  final int countDonePhotos()
  {
    int doneCount = 0;
    if (session.newBook.uploadOnlyPlacedPhotos)
    {
      for (Photo p : session.newBook.selectedPhotos)
      {
        if (p.badge > 0 && p.progress == 1)
        {
          doneCount++;
        }
      }
    }
    else
    {
      for (Photo p : session.newBook.selectedPhotos)
      {
        if (p.progress == 1)
        {
          doneCount++;
        }
      }
    }
    return doneCount;
  }

  /**
   * Always copies the status and spinner flag into newBook, but broadcasts and refreshes the
   * notification only once the user has finished picking.
   */
  final void updateStatus()
  {
    session.newBook.status = statusText;
    session.newBook.spinActivityIndicator = showSpinner;

    if (session.newBook.userFinishedPicking) // Only notify once the user has finished picking
    {
      // Posting the event lets listening screens reread the status now stored on newBook.
      EventBus.getDefault().post(new CommandEvent("cmdUpdateUploadStatus"));

      // The notification is changed on the main looper, since this method is also called from
      // upload threads.
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          if (notificationBuilder == null || notificationManager == null) return;
          // Shows a determinate bar, e.g. 3 done of 10 total.
          notificationBuilder.setContentText(statusText).setProgress(totalPhotoCount, donePhotoCount, false);
          notificationManager.notify(179, notificationBuilder.build());
        }
      });
    }
  }

  /**
   * Handles CommandEvents on the main thread, covering cancel requests, the ready project, and
   * connectivity changes.
   */
  public void onEventMainThread(CommandEvent event)
  {
    if (event.command.equals("cmdCancelCurrentUpload"))
    {
      // Nothing to do for a cancel request
    }
    else if (event.command.equals("cmdBookShouldBeReady"))
    {
      Toaster.show(this, "Your project is ready!");
      Logger.debug("event.project.getProjectId(): " + event.project.getProjectId());

      Project project = event.project;
      int pageNumber = event.pageNumber;

      PendingIntent pendingIntent;
      // Tapping the ready notification opens ViewerActivity with the project as JSON and the page
      // to show.
      Intent resultIntent = new Intent(this, ViewerActivity.class);
      resultIntent.putExtra("argProject", project.toJsonString());
      resultIntent.putExtra(IntentKeys.pageKey.key(), pageNumber);
      pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

      // Leaves the foreground state before posting an auto-cancelling notification that replaces
      // the upload one.
      stopForeground(true);
      if (DialogUtils.hasChannel(this, ".3.default"))
      {
        notificationBuilder = new NotificationCompat.Builder(this, ".3.default");
        notificationBuilder
            .setContentTitle("Your project is ready!")
            .setContentText("Tap here to view it now!")
            .setTicker("Your project is ready!")
            .setSmallIcon(R.drawable.ic_stat_onesignal_default)
            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
            .setProgress(100, 100, false)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(179, notificationBuilder.build());
      }

      // Clearing the book and stopping the service ends the run; onDestroy then shuts the pool and
      // unregisters the receiver.
      SessionHolder.AppHolder.get().newBook = null;
      stopSelf();
    }
    else if (event.command.equals("cmdWentOffline"))
    {
      // Shown in newBook and the notification until the next connectivity event or upload changes
      // the status text.
      statusText = "Awaiting connection";
      updateStatus();
    }
    else if (event.command.equals("cmdWentOnline"))
    {
      statusText = "Uploading";
      updateStatus();
    }
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // Paired with the unregister call in onDestroy.
    AccountState.register(this);
  }


  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Both checks are needed because "start" may never have run or setup may have returned early.
    if (executorService != null) executorService.shutdownNow();
    if (connectivityReceiver != null) unregisterReceiver(connectivityReceiver);
    AccountState.unregister(this);
  }

  /**
   * Serializes the session's current book to JSON under "keyNewBook" in preferences; the producer
   * removes that key after a successful submit, and a serialization IOException is only logged.
   */
  public static void persistUnfinishedProject()
  {
    Logger.debug("Persisting unfinished project -------");
    SessionHolder session = SessionHolder.AppHolder.get();

    try
    {
      String JSON = JsonSerializer.serialize(session.newBook);
      Prefs.put(Prefs.get((String) null), "keyNewBook", JSON);
    } catch (IOException e)
    {
      Logger.error("Could not persist project:", e);
    }
  }
}

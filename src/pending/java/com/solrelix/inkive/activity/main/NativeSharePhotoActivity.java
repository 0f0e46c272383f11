/*
 * Shows a list of the user's projects beside a set of image URIs restored from preferences, and
 * lets the user confirm a selected project through a two-option dialog. onCreate deserializes the
 * stored URI strings into selectedUris and sets up the action bar done button. When connected, it
 * fires an ApiTask whose reply returns to onResponse tagged "98" or "99". A successful "98" reply
 * fills feedsJson, and showFeeds turns it into FeedItems in a FeedAdapter. The done button then
 * reads that adapter's selectedBookId. feedsJson, userFeedsJson and actionBar are static, so they
 * are shared by every instance. actionBar is cleared in onDestroy.
 */
package com.solrelix.inkive.activity.main;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrelix.dorderio.R;
import com.solrelix.inkive.activity.adapter.FeedAdapter;
import com.solrelix.inkive.activity.adapter.FeedItem;
import com.solrelix.inkive.network.ApiTask;
import com.solrelix.inkive.network.ConnectionChecker;
import com.solrelix.inkive.network.NetworkListener;
import com.solrelix.inkive.utilities.AppUtils;
import com.solrelix.inkive.utilities.BookSerializer;
import com.solrelix.inkive.utilities.ChoiceDialog;
import com.solrelix.inkive.utilities.PreferenceStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeSharePhotoActivity extends AbstractDetachableActivity implements NetworkListener
{
    PreferenceStore prefs;
    /**
     * Set in onCreate and cleared in onDestroy; being static, it is shared by every instance of
     * this activity.
     */
    static ActionBar actionBar;
    FeedAdapter adapter;
    /**
     * Holds the parsed form of imageUris, in the same order.
     */
    ArrayList<Uri> selectedUris;
    ListView feedList;
    ProgressBar loadingBar;

    private String userId;
    private ArrayList<String> imageUris;

    /**
     * feedsJson is filled by the "98" reply and read by showFeeds, and userFeedsJson by the "99"
     * reply. Each onCreate resets both to empty arrays.
     */
    private static JSONArray feedsJson, userFeedsJson;

    static final String TAG = NativeSharePhotoActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_native_share_layout);
        // The returned bar's custom view must contain the tabBarTitle, rlActionBarCenter and
        // next_step views looked up below.
        actionBar = AppUtils.setupActionBar(this);
        TextView headerTitle = actionBar.getCustomView()
            .findViewById(R.id.tabBarTitle);
        RelativeLayout leftRight = actionBar.getCustomView()
            .findViewById(R.id.rlActionBarCenter);
        ImageButton nextStep = actionBar.getCustomView()
            .findViewById(R.id.next_step);
        // The centre area is hidden while the title and the done-image button are shown.
        nextStep.setVisibility(View.VISIBLE);
        nextStep.setImageResource(R.drawable.btn_done);
        leftRight.setVisibility(View.GONE);
        headerTitle.setVisibility(View.VISIBLE);

        String newTitle = "Share via Layoutly";
        headerTitle.setText(newTitle);
        actionBar.setTitle(newTitle);

        imageUris = new ArrayList<String>();
        prefs = new PreferenceStore(getApplicationContext());
        try
        {
            // The default is the serialized form of an empty list, so a missing key yields an
            // empty list. If deserializing throws, the empty list created above stays in place.
            imageUris = (ArrayList<String>) BookSerializer.deserialize(prefs.getString("imageUrisString",
                BookSerializer.serialize(new ArrayList<String>())));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Capacity is preset to the string count, and each stored string is parsed into a Uri at
        // the same index.
        selectedUris = new ArrayList<Uri>(imageUris.size());
        for (int i = 0; i < imageUris.size(); i++)
        {
            new StringBuilder("from share: url: ").append(imageUris.get(i));
            selectedUris.add(Uri.parse(imageUris.get(i)));
        }

        nextStep.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View hostView)
            {
                // The dialog is only built once showFeeds has created an adapter and the user has
                // selected a non-empty book id; otherwise the tap does nothing.
                if (adapter != null && !adapter.selectedBookId.matches(""))
                {
                    Toast.makeText(
                        hostView.getContext(),
                        "Selected book ID: " + adapter.selectedBookId,
                        Toast.LENGTH_LONG).show();
                    final ChoiceDialog dialog = new ChoiceDialog(
                        hostView.getContext()).setTitle(
                        "Choose destination type").setMessage("");
                    dialog.firstOptionButton.setText("Just add to library");
                    dialog.secondOptionButton.setText("Add to Layoutly");
                    dialog.firstOptionButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The dialog is dismissed before the connection check, so it closes
                            // whether or not a connection exists.
                            dialog.alertDialog.dismiss();
                            ConnectionChecker n = ConnectionChecker.getInstance(v
                                .getContext());
                            if (n.isConnected())
                            {
                                Toast.makeText(
                                    getApplicationContext(),
                                    "Image upload started...",
                                    Toast.LENGTH_LONG).show();
                                String imagePath;
                                // Resolves each selected URI to a file path. getFilePathFromUri
                                // returns null when the resolver gives no row.
                                for (int i = 0; i < selectedUris.size(); i++)
                                {
                                    imagePath = getFilePathFromUri(v.getContext(),
                                        selectedUris.get(i));
                                    String bookId = adapter.selectedBookId;
                                }
                            }
                            else
                            {
                                Toast.makeText(
                                    getApplicationContext(),
                                    "No active data connection!",
                                    Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    dialog.secondOptionButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The second option repeats the first option's steps: dismiss, check
                            // the connection, then resolve each URI.
                            dialog.alertDialog.dismiss();

                            ConnectionChecker n = ConnectionChecker
                                .getInstance(v.getContext());
                            if (n.isConnected())
                            {
                                Toast.makeText(
                                    getApplicationContext(),
                                    "Image upload started...",
                                    Toast.LENGTH_LONG).show();
                                String imagePath;
                                for (int i = 0; i < selectedUris.size(); i++)
                                {
                                    imagePath = getFilePathFromUri(v.getContext(),
                                        selectedUris.get(i));
                                    String bookId = adapter.selectedBookId;
                                }
                            }
                            else
                            {
                                Toast.makeText(
                                    getApplicationContext(),
                                    "No active data connection!",
                                    Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    dialog.cancelButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Cancel only dismisses the dialog, leaving the selection and list as
                            // they are.
                            dialog.alertDialog.dismiss();
                        }
                    });
                }
            }
        });

        // The same id is sent with the request and used by showFeeds to mark items the user owns.
        userId = prefs.getValue("user_id");
        feedsJson = new JSONArray();
        userFeedsJson = new JSONArray();

        feedList = findViewById(R.id.lvNativeShareMyInkives);
        // The list stays hidden and the progress bar visible until showFeeds receives a non-empty
        // array. With no connection, a failed reply or an empty array, the screen stays in this
        // state.
        feedList.setVisibility(View.INVISIBLE);
        loadingBar = findViewById(R.id.progressBarNativeShare);
        loadingBar.setVisibility(View.VISIBLE);

        ConnectionChecker checker = ConnectionChecker.getInstance(this);
        if (checker.isConnected())
        {
            ApiTask api;
                String inkiveAPICall = userId;
            api = new ApiTask();
            api.listener = this;
            // When the stored id matches, the user's own projects are requested with id "98".
            // Otherwise another user's projects are requested with id "99", sending the "userid"
            // preference as my_user_id. The last argument matches the ids onResponse checks.
            if (prefs.getString("user_id", "").equals(inkiveAPICall))
            {
                api.execute("http://app.layoutly.example/appserver/api.php?method=my_inkives&user_id="
                    + inkiveAPICall, "get", "inkiveApi", "test", "98");
            } //end if
            else
            {
                api.execute("http://app.layoutly.example/appserver/api.php?method=other_user_inkives&user_id="
                    + inkiveAPICall + "&my_user_id="
                    + prefs.getString("userid", ""), "get", "inkiveApi", "test", "99");
            } //end else
        } //end if
    }

    @Override
    protected void onDestroy()
    {
        // Releases the static reference so it does not outlive this activity.
        actionBar = null;
        super.onDestroy();
    }

    /**
     * Returns the DATA column of the first row the resolver gives for the URI, or null when the
     * resolver gives no rows. The finally block
     * closes the cursor even when the query or the column lookup throws. getColumnIndexOrThrow
     * throws IllegalArgumentException if the column is absent.
     */
    public static String getFilePathFromUri(Context context, Uri contentUri)
    {
        Cursor cursor = null;
        try
        {
            String[] proj =
            {
                MediaStore.Images.Media.DATA
            };
            // Queries only the DATA column, with no selection, arguments or sort order.
            cursor = context.getContentResolver().query(contentUri, proj, null, null,
                null);
            if (cursor == null || !cursor.moveToFirst())
            {
                return null;
            }
            int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    @Override
    public void onResponse(String response, String id)
    {
        // For the "98" reply, a "return" of 0 shows an error toast; otherwise the "data" array
        // replaces feedsJson and is displayed. Malformed JSON or a missing key lands in the catch
        // block.
        if (id == "98")
        {
            // The progress dialog is dismissed before parsing, whatever the outcome.
            dismissProgressDialog();
            try
            {
                JSONObject jObj = new JSONObject(response);
                int success = jObj.getInt("return");
                if (success == 0)
                {
                    Toast.makeText(
                        getApplicationContext(),
                        "Error getting projects!",
                        Toast.LENGTH_LONG).show();
                } // end if
                else
                {
                    feedsJson = jObj.getJSONArray("data");
                    showFeeds();
                } // end else
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Toast.makeText(
                    getApplicationContext(),
                    "Error processing projects!",
                    Toast.LENGTH_LONG).show();
            } // end catch
        } // end if
        else if (id == "99")
        {
            // Same flow as the "98" branch, except the data is stored in userFeedsJson and
            // showFeeds is not called.
            dismissProgressDialog();
            try
            {
                JSONObject jObj = new JSONObject(response);
                int success = jObj.getInt("return");
                if (success == 0)
                {
                    Toast.makeText(
                        getApplicationContext(),
                        "Error getting this user's projects!",
                        Toast.LENGTH_SHORT).show();
                } // end if
                else
                {
                    userFeedsJson = jObj.getJSONArray("data");
                } // end else
            } // end try
            catch (Exception e)
            {
                e.printStackTrace();
                Toast.makeText(
                    getApplicationContext(),
                    "Error processing this user's projects!",
                    Toast.LENGTH_LONG).show();
            } // end catch
        } // end else
        // This is a separate if, not an else-if, so it is checked after the branches above. A null
        // response is ignored without a toast.
        if (id == "11")
        {
            if (response != null)
            {
                try
                {
                    JSONObject jObj = new JSONObject(response);
                    int success = jObj.getInt("return");
                    if (success == 0)
                    {
                        Toast.makeText(
                            getApplicationContext(),
                            "Error while uploading!",
                            Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Toast.makeText(
                            getApplicationContext(),
                            "Photo uploaded successfully",
                            Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Toast.makeText(
                        getApplicationContext(),
                        "Something went wrong during upload!",
                        Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void showFeeds()
    {
        try
        {
            // With an empty array nothing changes: no adapter is set, and the list stays invisible
            // with the progress bar showing.
            if (feedsJson.length() > 0)
            {
                int numToDisplay = feedsJson.length();
                ArrayList<FeedItem> items = new ArrayList<FeedItem>();
                for (int i = 0; i < numToDisplay; i++)
                {
                    JSONObject temp = feedsJson.getJSONObject(i);
                    // Every item needs a "comments" array. A missing field throws JSONException,
                    // which aborts the whole list in the catch below even if earlier items parsed.
                    JSONArray commentsJsonArray = temp.getJSONArray("comments");
                    ArrayList<String> comments = new ArrayList<String>(commentsJsonArray.length());
                    for (int j = 0; j < commentsJsonArray.length(); j++)
                    {
                        comments.add(commentsJsonArray.getString(j));
                    }
                    // These get calls throw when a key is absent, aborting the list just as the
                    // typed getters below do.
                    new StringBuilder("Feed ").append(i)
                            .append(": creator: ").append(temp.get("author"))
                            .append(", name: ").append(temp.get("name"))
                            .append(", num_stars: ").append(temp.get("num_stars"))
                            .append(", likes: ").append(temp.get("likes"))
                            .append(", #comments: ").append(temp.get("num_comments"))
                            .append(", liked_by_me: ").append(temp.get("liked_by_me"));
                    // Numeric fields arrive as strings and go through Integer.parseInt, so a
                    // non-numeric value throws and aborts the list. liked_by_me is true only for
                    // "1". The ownership flag is true when the item's user_id equals userId, for
                    // example "42" and "42".
                    FeedItem item = new FeedItem(
                            temp.getString("scrapbook_url_key"),
                        temp.getString("user_id"),
                        temp.getString("album_id"), temp.getString("id"),
                            temp.getString("name"),
                        Integer.parseInt(temp.getString("security_val")),
                        Integer.parseInt(temp.getString("num_stars")),
                        Integer.parseInt(temp.getString("num_comments")),
                            temp.getString("author"),
                            temp.getString("profile_picture"),
                        Integer.parseInt(temp.getString("liked_by_me")) == 1 ?
                                true: false,
                        userId.equals(temp.getString("user_id")) ? true: false,
                            userId,
                        comments);
                    items.add(item);
                } // end for
                feedList.setVisibility(View.VISIBLE);
                // A new adapter replaces any previous one, along with its selectedBookId.
                adapter = new FeedAdapter(this, items);
                feedList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // The progress bar is hidden only on this successful path.
                loadingBar.setVisibility(View.GONE);
            } // end if
        } // end try
        catch (Exception e)
        {
            e.printStackTrace();
        } // end catch
    }
}

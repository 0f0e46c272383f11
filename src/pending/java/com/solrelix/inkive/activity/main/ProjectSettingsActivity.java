/*
 * Edits a project's name, description, category, Facebook link flag and privacy level, and saves
 * changes when the back arrow is pressed. onCreate reads the AGProject from the intent, fills the
 * form and starts loading the category list that the picker and updateCategoryView depend on. The
 * back handler compares the form with the project and sends a permission request, an info request,
 * or both. The infoChanged and permissionChanged flags let whichever answer arrives last write the
 * project back into mainActivity's list, post cmdNewAgProject, close the loading dialog and
 * finish.
 */
package com.solrelix.inkive.activity.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrelix.dorderio.R;
import com.solrelix.inkive.MainActivity;
import com.solrelix.inkive.model.AGProject;
import com.solrelix.inkive.model.CommandEvent;
import com.solrelix.inkive.network.ApiRequest;
import com.solrelix.inkive.network.ApiRequest2;
import com.solrelix.inkive.network.JsonCallback;
import com.solrelix.inkive.network.MethodType;
import com.solrelix.inkive.utilities.AppUtils;
import com.solrelix.inkive.utilities.FacebookHelper;
import com.solrelix.inkive.utilities.LoadingDialog;
import com.solrelix.inkive.utilities.MessageUtils;
import com.solrelix.inkive.utilities.ToastUtils;
import com.facebook.Session;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectSettingsActivity extends AppCompatActivity {
	static final String TAG = ProjectSettingsActivity.class.getSimpleName();

    MainActivity mainActivity;

    LoadingDialog loadingDialog;
	/**
	 * Each flag is set in the back handler and cleared by its own request's callback; a callback
	 * closes the screen only when the other flag is already false.
	 */
	boolean infoChanged;
    boolean permissionChanged;
	CheckBox linkFacebookCheckBox;
	ScrollView scrollView;
	AGProject agProject;
	LinearLayout llCategoryPicker;
	/**
	 * Parallel lists: categoryIds.get(i) is the server id of the name at categories.get(i), and
	 * index 0 holds a blank placeholder in both.
	 */
	ArrayList<String> categories;
	ArrayList<String> categoryIds;
	EditText nameEdit, descriptionEdit;
	TextView categoryView;

	LinearLayout llPrivacyPicker;
    /**
     * Privacy level as a numeric code: "10", "30", "60" or "90". onCreate replaces it with the
     * project's own value, and the back handler compares it to detect a change.
     */
    StringBuilder permission = new StringBuilder("90");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the screen opens, even though the text fields can
		// take focus.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.inkive_settings_activity);

		mainActivity = (MainActivity) getApplication();

		ActionBar actionBar = AppUtils.setupActionBar(this);

		TextView tabBarTitle = (TextView) actionBar.getCustomView().findViewById(R.id.tabBarTitle);
		tabBarTitle.setText(getString(R.string.project_settings));
		tabBarTitle.setVisibility(View.VISIBLE);

		ImageButton backStep = (ImageButton)actionBar.getCustomView().findViewById(R.id.back_step);
		backStep.setVisibility(View.VISIBLE);
		backStep.setImageResource(R.drawable.btn_back);
		backStep.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
                String name = ProjectSettingsActivity.this.nameEdit.getText().toString();
                String desc = ProjectSettingsActivity.this.descriptionEdit.getText().toString();
                // The category is compared and sent as the server id kept in the view's tag, not
                // as the displayed name.
                String category = ProjectSettingsActivity.this.categoryView.getTag().toString();
                // category text, built but not logged
                new StringBuilder("category from agProject: ").append(agProject.category);
                String permissionSelected = permission.toString();


                if(!agProject.name.equals(name)) infoChanged = true;
                if(!agProject.description.equals(desc)) infoChanged = true;
                if(!agProject.category.equals(category)) infoChanged = true;
                // A changed Facebook box counts as an info change, since social_connect is sent
                // with the info fields.
                if(!(agProject.socialConnect == linkFacebookCheckBox.isChecked())) infoChanged = true;
                if(!agProject.permission.equals(permissionSelected)) permissionChanged = true;





                // With no change the screen closes without sending any request or showing a
                // dialog.
                if(!infoChanged && !permissionChanged){
                    finish();
                    return;
                } else {
                    loadingDialog = LoadingDialog.create(ProjectSettingsActivity.this, R.string.updating);
                    loadingDialog.show();
                }

                if(permissionChanged){
                    String permissionSelectedString = "";

                    // Maps the codes to the names the server expects; any other code leaves the
                    // name empty.
                    if(permissionSelected.equals("10"))
                        permissionSelectedString = "onlyme";
                    else if(permissionSelected.equals("30"))
                        permissionSelectedString = "tagged";
                    else if(permissionSelected.equals("60"))
                        permissionSelectedString = "followers";
                    else if(permissionSelected.equals("90"))
                        permissionSelectedString = "everyone";

                    RequestBody formBody = new FormEncodingBuilder()
                    .add("permissionselected", permissionSelectedString)
                    .add("inkive", agProject.id)
                    .build();

                    ApiRequest savePermissionRequest = new ApiRequest(ProjectSettingsActivity.this, "inkive/setpermission", formBody);
                    savePermissionRequest.execute(new JsonCallback() {
                        @Override
                        public void onResponse() throws JSONException {

                            // On failure the error is shown and agProject keeps its old
                            // permission, but the flag is still cleared so the screen can close.
                            if(response.getBoolean("success")){
                                agProject.permission = permission.toString();
                            }else{
                                MessageUtils.showError(ProjectSettingsActivity.this);
                            }

                            permissionChanged = false;

                            // Example: if both changed and this answer comes first, infoChanged is
                            // still true and nothing closes yet; the info callback then sees
                            // permissionChanged false and finishes.
                            if(!infoChanged){
                                // Writes the edited project over its entry in the list shown by
                                // mainActivity's fragment and redraws it, then announces the
                                // project over EventBus.
                                mainActivity.fragment.adapter.items.set(mainActivity.fragment.adapter.items.indexOf(agProject), agProject);
        						mainActivity.fragment.adapter.notifyDataSetChanged();
        						EventBus.getDefault().post(new CommandEvent("cmdNewAgProject", agProject, 0));

                                loadingDialog.dismiss();
                                finish();
                            }
                        }
                    });
                }

                if(infoChanged){
                    // Captures the values in finals so the callback stores exactly what was sent,
                    // even if the fields change afterwards.
                    final String _name = ProjectSettingsActivity.this.nameEdit.getText().toString();
                    final String _desc = ProjectSettingsActivity.this.descriptionEdit.getText().toString();
                    final String _cat = ProjectSettingsActivity.this.categoryView.getTag().toString();

                    RequestBody formBody = new FormEncodingBuilder()
                    .add("name", _name)
                    .add("desc", _desc)
                    .add("category", _cat)
                    .add("inkive_id", agProject.id)
                    .add("social_connect", linkFacebookCheckBox.isChecked() ? "1" : "0")
                    .build();

                    ApiRequest request = new ApiRequest(ProjectSettingsActivity.this, "scrapbookupdates/", formBody);
                    request.forceRefresh = true;
                    request.execute(new JsonCallback() {
                        @Override
                        public void onResponse() {
                            // This endpoint signals success by "SUCCESS" anywhere in the raw text,
                            // unlike the boolean "success" field read for the permission request.
                            if(responseText.contains("SUCCESS")){
                                agProject.name = _name;
                                agProject.description = _desc;
                                agProject.category = _cat;
                                agProject.socialConnect = linkFacebookCheckBox.isChecked();
                            }else{
                                MessageUtils.showError(ProjectSettingsActivity.this);
                            }

                            infoChanged = false;

                            if(!permissionChanged){
                                mainActivity.fragment.adapter.items.set(mainActivity.fragment.adapter.items.indexOf(agProject), agProject);
        						mainActivity.fragment.adapter.notifyDataSetChanged();
        						EventBus.getDefault().post(new CommandEvent("cmdNewAgProject", agProject, 0));

                                loadingDialog.dismiss();
                                finish();
                            }
                        }
                    });
                }
			}
		});

		    String url =  "inkive/getbookcategories/";
        	// Fetches the category list by POST. The Function1 receives the parsed array and
        	// returns null for its Kotlin Unit result.
        	new ApiRequest2<JSONArray>(ProjectSettingsActivity.this, url, null, false, false, MethodType.POST, new Function1<JSONArray, Unit>() {
                @Override
                public Unit invoke(JSONArray ownInkives) {
                    return parseCategories(ownInkives);
                }

                private Unit parseCategories(JSONArray categoriesJSONArray){
                	if(categoriesJSONArray != null){
						try{
							ArrayList<String> _categories = new ArrayList<String>();
                            ArrayList<String> _categoryIds = new ArrayList<String>();

                            // The blank first entry makes picker position 0 mean no category and
                            // keeps both lists aligned: a reply of one item with id "7" and name
                            // "Travel" yields ids ["", "7"] and names ["", "Travel"].
                            _categoryIds.add("");
							_categories.add("");

                            for(int i=0;i<categoriesJSONArray.length();i++){
								JSONObject o = categoriesJSONArray.getJSONObject(i);
                                _categoryIds.add(o.getString("id"));
								_categories.add(o.getString("category"));
							}

                            // The lists are published only after the whole array parses, so a
                            // JSONException leaves categories null and the picker keeps showing
                            // the loading toast.
                            categories = new ArrayList<String>(_categories);
                            categoryIds = new ArrayList<String>(_categoryIds);

                            // Redraws the category view now that names exist, turning the
                            // project's stored id into its name.
                            updateCategoryView();

						}catch(JSONException e){
							e.printStackTrace();
						}
                	}
                    return null;
                }
            });

		// agProject must be supplied as "argAgProject"; the rest of this setup and the back
		// handler read its fields directly.
		agProject = this.getIntent().getParcelableExtra("argAgProject");

		linkFacebookCheckBox = (CheckBox) findViewById(R.id.cbLinkBookToFacebook);

		scrollView = (ScrollView) findViewById(R.id.scrollViewProfileEdit);
		TextView tvPrivacyState = (TextView) findViewById(R.id.tvPrivacyState);
		ImageView ivPrivacyState = (ImageView) findViewById(R.id.ivPrivacyState);

        // Copies the project's level into a new builder. The same builder object goes to the
        // privacy picker setup and is read back on exit.
        permission = new StringBuilder(agProject.permission);

		llCategoryPicker = (LinearLayout) findViewById(R.id.llCategoryPicker);
        llPrivacyPicker = (LinearLayout) findViewById(R.id.llPrivacyPicker);
        AppUtils.setupPrivacyPicker(llPrivacyPicker, permission, tvPrivacyState, ivPrivacyState);
        AppUtils.setPrivacyState(permission.toString(), ivPrivacyState, tvPrivacyState);

		llCategoryPicker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until categories arrive the picker cannot be built, so only a loading toast is
				// shown.
				if(categories == null || categories.size() <= 0){
					ToastUtils.show(ProjectSettingsActivity.this, R.string.loading, Toast.LENGTH_SHORT);
					return;
				}

				final Dialog dialog = new Dialog(ProjectSettingsActivity.this);
				dialog.setTitle("Pick a category");
				dialog.setContentView(R.layout.picker_category);

				Button cancel = (Button) dialog.findViewById(R.id.btnCancelPicker);
				Button pick = (Button) dialog.findViewById(R.id.btnPickCategory);

				final NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.npCategoryPicker);
				picker.setMinValue(0);
				// Picker values cover the list positions, 0 through size minus 1, and display the
				// names.
				picker.setMaxValue(categories.size()-1);

				// Starts on position 1, the first real category, rather than on the project's
				// saved category.
				picker.setValue(1);
				picker.setDisplayedValues( categories.toArray(new String[categories.size()]) );

				pick.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        // The tag stores the server id of the picked category, which is the value
                        // sent as "category".
                        categoryView.setTag(categoryIds.get(picker.getValue()));
                        // Picking position 0 stores "" as the tag, which updateCategoryView turns
                        // into "0".
                        updateCategoryView();

						dialog.dismiss();
					}
				});

				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.show();
			}
		});

		nameEdit = (EditText) findViewById(R.id.etInkiveName);
		descriptionEdit = (EditText) findViewById(R.id.etDescriptionInkive);
        categoryView = (TextView) findViewById(R.id.tvCategory);
        
		nameEdit.setText(agProject.name);
		descriptionEdit.setText(agProject.description);
        // The tag starts as the project's category id and is compared with agProject.category on
        // exit.
        categoryView.setTag(agProject.category);

        updateCategoryView();


		linkFacebookCheckBox.setChecked(agProject.socialConnect);
		linkFacebookCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // By the time onClick runs, the CheckBox has already toggled itself, so this
                // restores the state from before the tap and the test below reads that earlier
                // state.
                linkFacebookCheckBox.setChecked( !linkFacebookCheckBox.isChecked() );

                // A box that was checked is simply unchecked. A box that was unchecked stays
                // unchecked until FacebookHelper runs the runnable it was given with the
                // "publish_actions" request.
                if(linkFacebookCheckBox.isChecked()) {
                    linkFacebookCheckBox.setChecked( false );
                } else {
                    FacebookHelper.requestPermissions(ProjectSettingsActivity.this, Arrays.asList("publish_actions"), new Runnable() {
                        @Override
                        public void run() {
                            linkFacebookCheckBox.setChecked( true );
                        }
                    });
                }
			}
		});
	}

    /**
     * Without loaded categories the view only shows a loading hint. An empty or "0" tag is
     * normalised to "0" with the optional hint. Any other tag is looked up in categoryIds, and the
     * name at the same position is shown.
     */
    final void updateCategoryView(){
        if(categories == null || categories.size() == 0){
            categoryView.setHint(R.string.loading);
            return;
        }

        String catTag = categoryView.getTag().toString();
        if(!AppUtils.hasText(catTag) || catTag.equals("0")){
            categoryView.setText("");
            categoryView.setHint(R.string.pick_a_category_optional);
            categoryView.setTag("0");
        }else{
            int catIndex = categoryIds.indexOf(catTag);
            // An id missing from categoryIds gives -1 and empty text. With ids ["", "7"] and names
            // ["", "Travel"], tag "7" gives index 1 and shows "Travel".
            categoryView.setText(catIndex > 0 ? categories.get(catIndex) : "");
        }
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes every result to the active Facebook Session, which the permission request started
		// from the checkbox uses.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}
}

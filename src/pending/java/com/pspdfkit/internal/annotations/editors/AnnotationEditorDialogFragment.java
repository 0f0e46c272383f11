/*
 * A base dialog for editing one annotation. attach or bindFragment copies the PdfFragment's
 * configuration, preferences and document, and registers the dialog as an annotation-update
 * listener. The annotation is held as a parcelable AnnotationLoader, which is saved in instance
 * state. After recreation it is loaded again against the document and delivered on the main thread
 * to onAnnotationLoaded, the hook that subclasses override. The listener is added again on start
 * and removed on stop, and dismissal passes the changed flag to an optional dismiss listener.
 */
package com.pspdfkit.internal.annotations.editors;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.annotations.AnnotationLoader;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.undo.annotations.AnnotationEditRecorder;
import com.pspdfkit.internal.utilities.DisplayUtils;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.utils.PdfLog;

import fd.ThreadSchedulers;

import io.reactivex.rxjava3.core.Maybe;

import java.util.List;

public abstract class AnnotationEditorDialogFragment extends DialogFragment implements AnnotationProvider.OnAnnotationUpdatedListener {
   /**
    * This value is passed to the dismiss listener from onDismiss.
    */
   private boolean changed = false;
   @Nullable
   protected PdfFragment pdfFragment;
   @Nullable
   private AnnotationConfigurationRegistry configurationRegistry;
   @Nullable
   private AnnotationPreferencesManager preferencesManager;
   @Nullable
   private PdfConfiguration configuration;
   private InternalPdfDocument document;
   /**
    * This identifies the edited annotation and is parcelled under the key "annotation" so that it
    * survives recreation. It stays null until setAnnotation runs or state is restored.
    */
   private AnnotationLoader annotation;
   @Nullable
   protected AnnotationEditRecorder undoManager;
   private AnnotationEditorDialogFragment.AnnotationEditorDismissListener dismissListener;

   /**
    * Dismissing here makes onDismiss run, so the dismiss listener is told. Other keys return false
    * and go through normal dialog handling.
    */
   private boolean onDialogKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
      // 4 is the back key.
      if (keyCode == 4) {
         this.dismiss();
         return true;
      } else {
         return false;
      }
   }

   /**
    * DialogRestoreErrorConsumer calls this when a restore fails. The failure is logged as a
    * warning, and anything thrown while logging is rethrown unchecked.
    */
   public static void reportRestoreError(Throwable error) {
      try {
         logRestoreError(error);
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   private void restoreAnnotation() {
      // Both the loader and the document are needed. This method is called from onViewCreated and
      // from setDocument, so whichever of them arrives second starts the load.
      if (this.annotation != null && this.document != null) {
         // The found annotation is passed to onAnnotationLoaded on the main thread. An empty Maybe
         // reaches neither callback, and errors are only logged.
         this.annotation.load((InternalPdfDocument)this.document).observeOn(ThreadSchedulers.mainThread()).subscribe(this::onAnnotationLoaded, new DialogRestoreErrorConsumer(0));
      }

   }

   public void attach(@NonNull PdfFragment fragment, @NonNull AnnotationEditRecorder recorder) {
      this.bindFragment(fragment, recorder);
      // The document that bindFragment just read is passed to setDocument again, so an annotation
      // restored from state gets loaded.
      this.setDocument((InternalPdfDocument)this.document);
   }

   public void bindFragment(@NonNull PdfFragment fragment, @NonNull AnnotationEditRecorder recorder) {
      this.pdfFragment = fragment;
      this.undoManager = recorder;
      this.configurationRegistry = this.pdfFragment.getAnnotationConfiguration();
      this.preferencesManager = this.pdfFragment.getAnnotationPreferences();
      this.configuration = this.pdfFragment.getConfiguration();
      // If the fragment has no document yet, the previously stored one is kept.
      if (this.pdfFragment.getDocument() != null) {
         this.document = (InternalPdfDocument)this.pdfFragment.getDocument();
      }

      // The listener is also added in onStart and removed in onStop.
      this.pdfFragment.addOnAnnotationUpdatedListener(this);
   }

   @Nullable
   public PdfConfiguration getConfiguration() {
      return this.configuration;
   }

   @Nullable
   public AnnotationConfigurationRegistry getConfigurationRegistry() {
      return this.configurationRegistry;
   }

   @Nullable
   public InternalPdfDocument getDocument() {
      return this.document;
   }

   @Nullable
   public AnnotationPreferencesManager getPreferencesManager() {
      return this.preferencesManager;
   }

   public void hideKeyboard() {
      Context context = this.getContext();
      Dialog dialog = this.getDialog();
      // The window token comes from the focused view, so nothing happens without a context, a
      // dialog and a focused view.
      if (context != null && dialog != null && dialog.getCurrentFocus() != null) {
         // This string is the input method service name, the value of
         // Context.INPUT_METHOD_SERVICE.
         InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService("input_method");
         inputMethodManager.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 0);
      }

   }

   @Override
   @NonNull
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      // Style 1 is STYLE_NO_TITLE for tablets and style 2 is STYLE_NO_FRAME for the full-screen
      // phone panel. The style must be set before super.onCreateDialog builds the dialog.
      if (DisplayUtils.isTablet(this.getActivity())) {
         this.setStyle(1, R.style.PSPDFKit_Dialog_Light);
      } else {
         this.setStyle(2, R.style.PSPDFKit_Dialog_Light_Panel_FullScreen);
      }

      Dialog dialog = super.onCreateDialog(savedInstanceState);
      dialog.setOnKeyListener((dialogInterface, keyCode, event) -> onDialogKey(dialogInterface, keyCode, event));
      return dialog;
   }

   @Override
   public void onDismiss(DialogInterface dialogInterface) {
      super.onDismiss(dialogInterface);
      if (this.dismissListener != null) {
         this.dismissListener.onDismissed(this, this.changed);
      }

   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putParcelable("annotation", this.annotation);
   }

   @Override
   public void onStart() {
      super.onStart();
      Dialog dialog = this.getDialog();
      // Only tablets are resized. In portrait, a 1600x2560 screen gives a 1360x1792 dialog (85% of
      // the width, 70% of the height). In landscape, a 2560x1600 screen gives 1280x1360 (50% of
      // the width, 85% of the height).
      if (dialog != null && dialog.getWindow() != null && DisplayUtils.isTablet(this.getActivity())) {
         DisplayMetrics metrics = new DisplayMetrics();
         this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
         int height = metrics.heightPixels;
         int width = metrics.widthPixels;
         int dialogHeight;
         if (height > width) {
            width = (int)((double)width * 0.85D);
            dialogHeight = (int)((double)height * 0.7D);
         } else {
            width = (int)((double)width * 0.5D);
            dialogHeight = (int)((double)height * 0.85D);
         }

         dialog.getWindow().setLayout(width, dialogHeight);
      }

      // The listener is registered again on each start because onStop removes it.
      if (this.pdfFragment != null) {
         this.pdfFragment.addOnAnnotationUpdatedListener(this);
      }

   }

   @Override
   public void onStop() {
      super.onStop();
      if (this.pdfFragment != null) {
         this.pdfFragment.removeOnAnnotationUpdatedListener(this);
      }

   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Only a recreated fragment has saved state, so only then is the annotation reloaded.
      if (savedInstanceState != null) {
         // setDocument may have stored the document already, or may do so later; restoreAnnotation
         // waits until both are present.
         this.annotation = (AnnotationLoader)savedInstanceState.getParcelable("annotation");
         this.restoreAnnotation();
      }

   }

   public void setDismissListener(@Nullable AnnotationEditorDialogFragment.AnnotationEditorDismissListener listener) {
      this.dismissListener = listener;
   }

   public final void setDocument(@NonNull InternalPdfDocument document) {
      this.document = document;
      this.restoreAnnotation();
   }

   public final void setAnnotation(@NonNull Annotation annotation) {
      // If the same annotation is already held, nothing happens, so repeated calls do not fire
      // onAnnotationLoaded again. Otherwise the loader is replaced and the hook runs at once,
      // without loading.
      if (this.annotation == null || !this.annotation.matches(annotation)) {
         this.annotation = new AnnotationLoader(annotation);
         this.onAnnotationLoaded(annotation);
      }

   }

   @Override
   public void onAnnotationCreated(@NonNull Annotation annotation) {
   }

   /**
    * This is the hook subclasses override to fill their views. It runs on the main thread both
    * after a restore and directly from setAnnotation.
    */
   public void onAnnotationLoaded(@NonNull Annotation annotation) {
   }

   @Override
   public void onAnnotationRemoved(@NonNull Annotation annotation) {
   }

   @Override
   public void onAnnotationUpdated(@NonNull Annotation annotation) {
   }

   @Override
   public void onAnnotationZOrderChanged(int pageIndex, @NonNull List<Annotation> oldOrder, @NonNull List<Annotation> newOrder) {
   }

   /**
    * An annotation must be set or restored first, because the loader field is dereferenced here.
    */
   public final Maybe<Annotation> loadAnnotation(@NonNull InternalPdfDocument document) {
      return this.annotation.load(document);
   }

   private static void logRestoreError(Throwable error) throws Throwable {
      PdfLog.w("PSPDF.AnnotEditorFrag", error, "Could not restore annotation from instance state.");
   }

   // Rethrows a checked throwable without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // At run time the cast erases to Throwable, so the original object is thrown unchanged. The
      // RuntimeException return type lets callers write "throw sneakyThrow(...)".
      throw (T) thrown;
   }

   public interface AnnotationEditorDismissListener {
      /**
       * The second argument is the fragment's changed flag at the moment it is dismissed.
       */
      void onDismissed(AnnotationEditorDialogFragment fragment, boolean changed);
   }
}

/*
 * Gathers many single-method callback interfaces into one object holding a target and an integer
 * kind. Each callback casts target to the type it needs and forwards to a static helper, and the
 * callbacks that serve several cases under one signature (handle and both then overloads) use kind
 * to choose the helper. Each kind must therefore be paired with a target of the matching type, or
 * the cast throws ClassCastException when the callback runs. It also builds a payload from content
 * committed by an input method, and sends a gzip JSON POST whose outcome becomes a
 * BackendResponse.
 */
package app.dispatch;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import androidx.lifecycle.Observer;

import backend.BackendRequest;
import backend.BackendResponse;
import backend.RequestConfig;

import backendjson.JsonResponseParser;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.data.model.Resource;
import com.firebase.ui.auth.ui.phone.CheckPhoneNumberFragment;
import com.firebase.ui.auth.ui.phone.SubmitConfirmationCodeFragment;
import com.firebase.ui.auth.util.data.AuthOperationManager;
import com.firebase.ui.auth.util.ui.ImeHelper;
import com.firebase.ui.auth.viewmodel.idp.LinkingSocialProviderResponseHandler;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.appcheck.AppCheckToken;
import com.google.firebase.appcheck.debug.internal.DebugAppCheckProvider;
import com.google.firebase.appcheck.internal.DefaultFirebaseAppCheck;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy;
import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener;
import com.google.firebase.crashlytics.internal.RemoteConfigDeferredProxy;
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator;
import com.google.firebase.crashlytics.internal.common.Utils;
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorker;
import com.google.firebase.database.android.AndroidAppCheckTokenProvider;
import com.google.firebase.database.android.AndroidAuthTokenProvider;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.Transaction;
import com.google.firebase.firestore.auth.FirebaseAppCheckTokenProvider;
import com.google.firebase.firestore.auth.FirebaseAuthCredentialsProvider;
import com.google.firebase.firestore.local.IndexBackfiller;
import com.google.firebase.firestore.remote.Datastore;
import com.google.firebase.firestore.util.AsyncQueue;
import com.google.firebase.firestore.util.Supplier;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.firebase.sessions.EventGDTLogger;
import com.google.firebase.sessions.SessionEvent;
import com.google.gson.internal.ObjectConstructor;

import contentinfo.ContentInfoBuilderApi31;

import inputimpl.InputContentImpl;

import inputinfo.InputConnectionHolder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.CountDownLatch;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import logging.Logger;

import okhttp3.EventListener;

import reflection.ReflectionUtils;
import reflectionfilter.ReflectionFilterLogger;

import retries.RetryableCall;

import viewcontent.ContentInfoBuilder;
import viewcontent.ContentInfoPayload;
import viewcontent.LegacyContentInfoBuilder;
import viewcontent.ViewSupport;

import widget.ContentEditText;

public final class TaskDispatcher
    implements Continuation,
               EventListener.Factory,
               Deferred.DeferredHandler,
               ImeHelper.DonePressedListener,
               Observer,
               SuccessContinuation,
               Supplier,
               RetryableCall,
               ObjectConstructor {

  // Selects which call the shared callback methods forward to.
  public final int kind;
  /**
   * Object that every callback casts and forwards to; its required type depends on the method
   * called and, for handle and both then overloads, on kind.
   */
  public final Object target;

  public TaskDispatcher(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  /**
   * Ignores kind: target must be an EventGDTLogger and event a SessionEvent, and the helper's
   * result is returned unchanged.
   */
  @Override
  public final Object apply(Object event) {
    return EventGDTLogger.a((com.google.firebase.sessions.EventGDTLogger) target, (SessionEvent) event);
  }

  /**
   * Ignores kind, so target must always be the EventListener that each call gets.
   */
  @Override
  public final EventListener create(okhttp3.Call call) {
    return (EventListener) target;
  }

  @Override
  public Object construct() {
    // target must hold a Constructor with no parameters; passing null as the argument array is
    // accepted for such constructors.
    Constructor<?> finalConstruct = (Constructor<?>) target;
    try {
      return finalConstruct.newInstance(null);
    } catch (InstantiationException e) {
      throw new RuntimeException("Failed to invoke constructor '" + ReflectionUtils.constructorToString(finalConstruct) + "' with no args", e);
    } catch (InvocationTargetException e) {
      // Unwraps the exception thrown inside the constructor body, so the RuntimeException's cause
      // is that error rather than the reflective wrapper.
      throw new RuntimeException("Failed to invoke constructor '" + ReflectionUtils.constructorToString(finalConstruct) + "' with no args", e.getCause());
    } catch (IllegalAccessException e) {
      ReflectionFilterLogger reflectionFilterLogger = ReflectionUtils.filterLogger;
      throw new RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.12.1). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", e);
    }
  }

  /**
   * Turns content committed by an input method into a receive-content payload for the target
   * ContentEditText, returning true only when ViewSupport.performReceiveContent returns null; kind
   * is ignored and inputContentInfo.impl must be an InputContentImpl.
   */
  public boolean commitContent(InputConnectionHolder inputContentInfo, int flags, Bundle opts) {
    int sdk = Build.VERSION.SDK_INT;
    // The API level is read once and reused when choosing the builder; the permission step runs
    // only on API 25 and above when bit 1 of flags is set, and its failure stops the commit before
    // any payload is built.
    if (sdk >= 25) {
      if ((flags & 1) != 0) {
        try {
          ((InputContentImpl) inputContentInfo.impl).requestPermission();
        } catch (Exception e) {
          Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
          return false;
        }
        Parcelable parcelable = (Parcelable) (((InputContentImpl) inputContentInfo.impl).unwrap());
        // The caller's Bundle is copied rather than modified, and a null one becomes an empty
        // Bundle, so the extra below can always be added.
        if (opts == null) {
          opts = new Bundle();
        } else {
          opts = new Bundle(opts);
        }
        // Only this branch attaches the unwrapped content info; without the flag, or below API 25,
        // opts passes on as given, possibly null.
        opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable);
      }
    }

    InputContentImpl info = (InputContentImpl) inputContentInfo.impl;
    ClipData clip = new ClipData(info.getDescription(),
        new ClipData.Item(info.getContentUri()));

    ContentInfoBuilder builder;
    // Both builders get the same clip and source value 2; the legacy builder takes them through
    // public fields instead of a constructor.
    if (sdk >= 31) {
      builder = new ContentInfoBuilderApi31(clip, 2);
    } else {
      LegacyContentInfoBuilder legacyBuilder = new LegacyContentInfoBuilder();
      legacyBuilder.clip = clip;
      legacyBuilder.source = 2;
      builder = legacyBuilder;
    }
    builder.setLinkUri(info.getLinkUri());
    builder.setExtras(opts);
    ContentInfoPayload inputContent = builder.build();
    return ViewSupport.performReceiveContent((ContentEditText) target, inputContent) == null;
  }

  @Override
  public Object get() {
    return IndexBackfiller.a(
        (IndexBackfiller) target);
  }

  /**
   * kind picks which component receives the provider once it becomes available; 3, 4, 8, 9 and 16
   * each name a class whose type target must have.
   */
  @Override
  public void handle(Provider provider) {
    switch (kind) {
    case 3:
      AndroidAppCheckTokenProvider.b(
          (AndroidAppCheckTokenProvider) target, provider);
      return;
    case 4:
      AndroidAuthTokenProvider.d(
          (AndroidAuthTokenProvider) target, provider);
      return;
    case 8:
      FirebaseAppCheckTokenProvider.a(
          (FirebaseAppCheckTokenProvider) target, provider);
      return;
    case 9:
      FirebaseAuthCredentialsProvider.b(
          (FirebaseAuthCredentialsProvider) target, provider);
      return;
    case 16:
      CrashlyticsNativeComponentDeferredProxy.b((CrashlyticsNativeComponentDeferredProxy) target, provider);
      return;
    // Every other kind, including numbers meant for the other switches, lands here and needs
    // target to be a CrashlyticsRemoteConfigListener.
    default:
      RemoteConfigDeferredProxy.a((CrashlyticsRemoteConfigListener) target, provider);
      return;
    }
  }

  @Override
  public void onChanged(Object value) {
    SubmitConfirmationCodeFragment.k(
        (SubmitConfirmationCodeFragment) target, (Resource) value);
  }

  @Override
  public void onDonePressed() {
    CheckPhoneNumberFragment.j(
        (CheckPhoneNumberFragment) target);
  }

  /**
   * Success form: kind 14 treats the value as a String for DebugAppCheckProvider; every other kind
   * treats it as an AppCheckToken for DefaultFirebaseAppCheck.
   */
  @Override
  public Task then(Object value) {
    switch (kind) {
    case 14:
      return DebugAppCheckProvider.a(
          (DebugAppCheckProvider) target, (String) value);
    default:
      return DefaultFirebaseAppCheck.c(
          (DefaultFirebaseAppCheck) target, (AppCheckToken) value);
    }
  }

  /**
   * Completion form: kind chooses both the helper and the cast of target, and the finished task
   * goes to the helper whole, so the helper handles failure; unlisted kinds reach AsyncQueue.g
   * with a TaskCompletionSource target.
   */
  @Override
  public Object then(Task task) {
    switch (kind) {
    case 0:
      return CrashlyticsWorker.e(
          (Runnable) target, task);
    case 1:
      return CrashlyticsWorker.f(
          (SuccessContinuation) target, task);
    case 5:
      return LinkingSocialProviderResponseHandler.d(
          (LinkingSocialProviderResponseHandler) target, task);
    case 10:
      return AuthUI.f(
          (FirebaseUser) target, task);
    case 13:
      return AuthOperationManager.a(
          (AuthCredential) target, task);
    case 18:
      return SessionReportingCoordinator.b(
          (SessionReportingCoordinator) target, task);
    case 19:
      return Utils.a(
          (CountDownLatch) target, task);
    case 20:
      return FirebaseFirestore.b(
          (FirebaseFirestore) target, task);
    case 21:
      return Query.c(
          (Query) target, task);
    case 22:
      return Transaction.a(
          (Transaction) target, task);
    // Kind 23 uses the core Transaction class, a different type from the public Transaction of
    // kind 22.
    case 23:
      return com.google.firebase.firestore.core.Transaction.a(
                  (com.google.firebase.firestore.core.Transaction) target, task);
    case 25:
      return Datastore.a(
        (Datastore) target, task);
    default:
      return AsyncQueue.g(
          (TaskCompletionSource) target, task);
    }
  }

  /**
   * Sends one POST of config.dataEncoder's gzip-compressed JSON encoding of request.body and
   * reports status, redirect URL and next-request wait as a BackendResponse; connection and
   * encoding failures become 500 and 400, while errors from openConnection or reading the status
   * propagate.
   */
  @Override
  public BackendResponse sendRequest(Object input) throws IOException {
    BackendRequest request = (BackendRequest) input;
    RequestConfig config = (RequestConfig) target;

    URL url = request.url;
    String requestTag = Logger.tag("CctTransportBackend");
    if (Log.isLoggable(requestTag, 4)) {
      Log.i(requestTag, String.format("Making request to: %s", url));
    }
    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    // Connecting may take up to 30 seconds, while the read timeout comes from the config.
    conn.setConnectTimeout(30000);
    conn.setReadTimeout(config.readTimeout);
    conn.setDoOutput(true);
    // Redirects are not followed, so a 301, 302 or 307 reaches the check below and its Location
    // goes back to the caller.
    conn.setInstanceFollowRedirects(false);
    conn.setRequestMethod("POST");
    conn.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.3.0"));
    conn.setRequestProperty("Content-Encoding", "gzip");
    conn.setRequestProperty("Content-Type", "application/json");
    conn.setRequestProperty("Accept-Encoding", "gzip");
    String apiKey = request.apiKey;
    if (apiKey != null) {
      conn.setRequestProperty("X-Goog-Api-Key", apiKey);
    }
    try (OutputStream os = conn.getOutputStream()) {
      GZIPOutputStream gzipOutputStream = new GZIPOutputStream(os);
      try {
        config.dataEncoder.encode(request.body, new BufferedWriter(new OutputStreamWriter(gzipOutputStream)));
      } catch (Throwable e) {
        try {
          gzipOutputStream.close();
        } catch (Throwable f) {
          e.addSuppressed(f);
        }
        // If encoding fails the gzip stream is still closed, any close error is attached as
        // suppressed, and the original error is rethrown to the catch clauses below.
        throw e;
      }
      // Closing writes the remaining compressed data and the gzip trailer, which must reach the
      // connection before the status is read below.
      gzipOutputStream.close();
    } catch (ConnectException | UnknownHostException e) {
      Logger.error(e, "CctTransportBackend", "Couldn't open connection, returning with 500");
      return new BackendResponse(500, null, 0L);
    } catch (EncodingException | IOException e) {
      Logger.error(e, "CctTransportBackend", "Couldn't encode request, returning with 400");
      return new BackendResponse(400, null, 0L);
    }

    int responseCode = conn.getResponseCode();
    String statusTag = Logger.tag("CctTransportBackend");
    if (Log.isLoggable(statusTag, 4)) {
      Log.i(statusTag, String.format("Status Code: %d", responseCode));
    }
    Logger.debug("CctTransportBackend", "Content-Type: %s", conn.getHeaderField("Content-Type"));
    Logger.debug("CctTransportBackend", "Content-Encoding: %s", conn.getHeaderField("Content-Encoding"));

    // The Location header becomes the response URL; a missing or malformed Location makes new URL
    // throw MalformedURLException, which propagates.
    if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
      String location = conn.getHeaderField("Location");
      return new BackendResponse(responseCode, new URL(location), 0L);
    }
    // Every other non-200 status, for example 503, comes back as that status with no URL and zero
    // wait.
    if (responseCode != 200) {
      return new BackendResponse(responseCode, null, 0L);
    }

    BackendResponse response;
    try (InputStream inputStream = conn.getInputStream()) {
      // The body is decompressed only when Content-Encoding is exactly gzip; otherwise the raw
      // stream is parsed.
      InputStream stream = "gzip".equals(conn.getHeaderField("Content-Encoding"))
          ? new GZIPInputStream(inputStream)
          : inputStream;
      try {
        JsonResponseParser reader = JsonResponseParser.parse(new BufferedReader(new InputStreamReader(stream)));
        response = new BackendResponse(responseCode, null, reader.nextRequestWaitMillis);
      } catch (Throwable ex) {
        if (stream != null) {
          try {
            stream.close();
          } catch (Throwable f) {
            ex.addSuppressed(f);
          }
        }
        // A parse failure closes the possibly gzip-wrapped stream, keeps close errors as
        // suppressed and rethrows; the outer try-with-resources then closes the raw stream too.
        throw ex;
      }
      if (stream != null) {
        stream.close();
      }
    }
    return response;
  }
}

/*
 * Builds and sends one session event. It returns early when the publisher says not to log.
 * Otherwise it gets the installation id and auth token, builds the event from the app, the session
 * details, the settings and the registered subscribers, and hands it back to the publisher.
 */
package com.google.firebase.sessions

import com.google.firebase.sessions.api.FirebaseSessionsDependencies

internal class LogSessionJob(
  private val r: SessionFirelogPublisherImpl,
  private val s: SessionDetails
) {

  suspend fun invokeSuspend() {
    if (!r.shouldLogSession()) {
      return
    }
    val installationId =
      InstallationId.create(
        r.firebaseInstallations,
      )
    val sessionEvent =
      SessionEvents.buildSession(
        r.firebaseApp,
        s,
        r.sessionSettings,
        FirebaseSessionsDependencies.getRegisteredSubscribers(),
        installationId.fid,
        installationId.authToken
      )
    r.attemptLoggingSessionEvent(sessionEvent)
  }
}

/*
 * Coroutine body that builds a text report in one pass with no suspension points. create copies
 * the captured VPN flags and DNS value into a new task, and invoke runs it at once. invokeSuspend
 * gathers device, power and data-saver state, process exit history on API 30 and above, and two
 * stored settings into a header, then appends previous and current session log tails read from the
 * work directory, with core logs passed through LogRedactor.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.PowerManager;

import java.io.File;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

/** Builds the plain-text diagnostic report: device state, recent process exits and the session logs. */
public final class DiagnosticReportTask extends SuspendLambda implements Function2<Object, Object, Object> {
  public final VpnManager environment;
  public final Boolean alwaysOnVpn;
  public final Boolean blockWithoutVpn;
  public final String privateDns;

  public DiagnosticReportTask(
      VpnManager environment, Boolean alwaysOnVpn, Boolean blockWithoutVpn, String privateDns,
      Continuation $completion) {
    // The 2 is the lambda's arity, matching Function2.
    super(2, $completion);
    this.environment = environment;
    this.alwaysOnVpn = alwaysOnVpn;
    this.blockWithoutVpn = blockWithoutVpn;
    this.privateDns = privateDns;
  }

  @Override
  public final Continuation create(Object value, Continuation $completion) {
    // The value argument is not used; every run gets its own task holding the same captured
    // values.
    DiagnosticReportTask task = new DiagnosticReportTask(environment, alwaysOnVpn, blockWithoutVpn, privateDns,
        $completion);
    return task;
  }

  @Override
  public final Object invoke(Object p1, Object p2) {
    // Unit is passed as the first resume value, which invokeSuspend only checks for failure.
    return ((DiagnosticReportTask)create((CoroutineScope)p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
  }

  @Override
  public final Object invokeSuspend(Object $result) {
    // Rethrows if the coroutine was resumed with a failure.
    ResultKt.throwOnFailure($result);
    Context context = environment.getContext();
    String dns = privateDns;
    // An empty value here adds no line to the report.
    String notBroughtBack = environment.settings.get("not_brought_back");
    List lines = CollectionsKt.mutableListOf("=== android");
    int api = Build.VERSION.SDK_INT;
    lines.add("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android "
                    + Build.VERSION.RELEASE + " (API " + api + ")");
    lines.add("always-on VPN: " + TimeFormats.formatBoolean(alwaysOnVpn)
            + ", block connections without VPN: " + TimeFormats.formatBoolean(blockWithoutVpn));
    // isIgnoringBatteryOptimizations returning true means the app is exempt, hence "battery not
    // optimized".
    String batteryState = ((PowerManager)context.getSystemService(PowerManager.class))
      .isIgnoringBatteryOptimizations(context.getPackageName()) ? "battery not optimized" : "battery optimized";
    // isBackgroundRestricted exists only from API 28, so on older releases the short-circuit
    // reports "background allowed".
    String backgroundState = api >= 28 && ((ActivityManager)context.getSystemService(ActivityManager.class))
            .isBackgroundRestricted() ? "background restricted" : "background allowed";
    String dataSaverState;
    // ConnectivityManager reports 2 when data saver is on with this app whitelisted and 3 when it
    // is on for the app; 1 or any other value reads as off.
    int restrictStatus = ((ConnectivityManager)context.getSystemService(ConnectivityManager.class)).getRestrictBackgroundStatus();
    switch (restrictStatus) {
      case 2: dataSaverState = "data saver on, the app allowed"; break;
      case 3: dataSaverState = "data saver on"; break;
      default: dataSaverState = "data saver off";
    }
    lines.add("background: " + batteryState + ", " + backgroundState + ", " + dataSaverState);
    // Only spaces are stripped, so a value of three spaces becomes empty and prints as "unknown".
    String trimmedDns = StringsKt.trim(dns, ' ');
    lines.add("private DNS: " + (trimmedDns.length() == 0
        ? "unknown" : trimmedDns));
    if ((notBroughtBack.length() > 0)) {
      lines.add("last automatic start not made: " + notBroughtBack);
    }
    Collection exitEntries = CollectionsKt.emptyList();
    // getHistoricalProcessExitReasons exists from API 30; pid 0 and max 0 ask for every recorded
    // exit, which the platform returns newest first.
    if (api >= 30) {
      ActivityManager activityManager = (ActivityManager)context.getSystemService(ActivityManager.class);
      Iterable<ApplicationExitInfo> historical;
      try {
        historical = activityManager.getHistoricalProcessExitReasons(context.getPackageName(), 0, 0);
      } catch (RuntimeException e) {
        // The exit history can't always be read; the report then lists no exits.
        historical = null;
      }
      if (historical != null) {
        // Presized to the source size when it is a collection, otherwise to 10.
        Collection destination = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(historical, 10));
        for (ApplicationExitInfo info : historical) {
          String process = info.getProcessName();
          String appProcess = process;
          String appPrefix = context.getPackageName();
          // Dropping the package prefix turns process "pkg:svc" into ":svc" and the main process
          // "pkg" into an empty tag, replaced by "app" below.
          String processTag = appProcess.startsWith(appPrefix) ? appProcess.substring(appPrefix.length())
              : appProcess;
          if (processTag.length() == 0) {
            processTag = "app";
          }
          // getPss is in kilobytes; integer division by 1024 turns 153600 into "150 MB", and zero
          // or less omits the part.
          String pssPart = info.getPss() <= 0 ? ""
                  : ", pss " + (info.getPss() / 1024) + " MB";
          // The summary bytes the app recorded for this process are shown as UTF-8 text in
          // brackets.
          byte[] stateSummary = info.getProcessStateSummary();
          String stateSuffix = stateSummary == null ? null : " ["
                  + new String(stateSummary, Charsets.UTF_8) + "]";
          if (stateSuffix == null) {
            stateSuffix = "";
          }
          String descriptionPart = null;
          // Crashes carry long descriptions, so those are skipped; others are trimmed and cut to
          // 80 characters.
          String description = info.getDescription();
          if (description != null) {
            String trimmed = StringsKt.trim((CharSequence) description).toString();
            if (trimmed.length() > 0 && info.getReason() != ApplicationExitInfo.REASON_CRASH
                    && info.getReason() != ApplicationExitInfo.REASON_CRASH_NATIVE) {
              descriptionPart = " \"" + StringsKt.take(trimmed, 80) + "\"";
            }
          }
          if (descriptionPart == null) {
            descriptionPart = "";
          }
          // Exit times are formatted with the shared TimeFormats formatter.
          String timestampStr = TimeFormats.formatter
            .format(Instant.ofEpochMilli(info.getTimestamp()));
          String reasonStr;
          int reasonCode = info.getReason();
          // Codes 1 to 16 follow the ApplicationExitInfo REASON_ constants; a newer code prints
          // its number, as in "unknown (17)".
          switch (reasonCode) {
            case 1: reasonStr = "exited by itself"; break;
            case 2: reasonStr = "killed by a signal"; break;
            case 3: reasonStr = "low memory"; break;
            case 4: reasonStr = "crash"; break;
            case 5: reasonStr = "native crash"; break;
            case 6: reasonStr = "not responding (ANR)"; break;
            case 7: reasonStr = "failed to start"; break;
            case 8: reasonStr = "a permission changed"; break;
            case 9: reasonStr = "too much CPU or memory"; break;
            case 10: reasonStr = "stopped by the person (force stop or task manager)"; break;
            case 11: reasonStr = "the user profile stopped"; break;
            case 12: reasonStr = "a process it depends on died"; break;
            case 13: reasonStr = "the system (other)"; break;
            case 14: reasonStr = "frozen too long"; break;
            case 15: reasonStr = "the app was disabled"; break;
            case 16: reasonStr = "the app was updated"; break;
            default: reasonStr = "unknown (" + reasonCode + ")";
          }
          // Yields lines like "<time> :svc: low memory, pss 150 MB", with each optional part empty
          // when absent.
          destination.add(timestampStr + " " + processTag + ": "
                  + reasonStr + descriptionPart + pssPart + stateSuffix);
        }
        exitEntries = destination;
      }
    }
    // The heading is added only when at least one exit was read.
    if ((!(exitEntries.isEmpty()) == true)) {
      lines.add("process exits (newest first):");
      Iterator iterator = exitEntries.iterator();
      while (iterator.hasNext()) {
        String entry = (String)iterator.next();
        lines.add("  " + entry);
      }
    }
    // A limit of -1 means no truncation; the added newline separates the header from the error
    // line and the logs.
    String head = CollectionsKt.joinToString(lines, "\n", "", "", -1, "...", null) + "\n";
    File dir = environment.storageDirs.workDir;
    String lastError = environment.settings.get("last_error");
    // An empty stored error adds nothing, so the logs follow the header directly.
    String tail = lastError.length() != 0
            ? "last disconnect error: " + lastError + "\n" : "";
    // Each session lists the tunnel log tail, then the redacted core log tail; the read limits are
    // 24576 and 20480 for the previous and current tunnel logs and 10240 for each core log.
    Collection parts = ArraysKt.asList(new String[]{"=== previous session",
      LogTail.read(new File(dir, "tunnel.prev.log"), 24576), LogRedactor.redact(LogTail.read(new File(dir, "core.prev.log"), 10240)),
      "=== current session", LogTail.read(new File(dir, "tunnel.log"), 20480), LogRedactor.redact(LogTail.read(new File(dir, "core.log"), 10240))});
    return head + (tail + CollectionsKt.joinToString(parts, "\n", "", "", -1, "...", null));
  }
}

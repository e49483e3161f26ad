/*
 * Six suspend bodies over a VpnManager's settings and files, chosen by caseIndex. Index 0 marks
 * the VPN as allowed and index 1 deletes the stored configuration, working directory, settings
 * files and memory store. Index 2 reports whether notifications were already asked and marks them
 * asked, index 3 reports a recent operator problem, index 4 parses the stored tunnel plan, and any
 * other index decides whether the VPN should be running. create copies the lambda for a new
 * completion, and invoke creates it and runs it at once with Unit. invokeSuspend finishes each
 * body in one step, without suspending. Settings values are strings compared against "1" and "0".
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.FilesKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

public final class VpnSettingsCoroutine extends SuspendLambda implements ContinuationFunction {
    /**
     * Selects the body; every value above 4 runs the default case.
     */
    public final int caseIndex;
    public final VpnManager owner;

    public VpnSettingsCoroutine(VpnManager vpnManager, Continuation coroutine, int caseIndex) {
        super(2, coroutine);
        this.caseIndex = caseIndex;
        this.owner = vpnManager;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // The copy keeps the index, except that any index outside 0 to 4 becomes 5, which runs the
        // same default body.
        switch (this.caseIndex) {
            case 0:
                return new VpnSettingsCoroutine(this.owner, completion, 0);
            case 1:
                return new VpnSettingsCoroutine(this.owner, completion, 1);
            case 2:
                return new VpnSettingsCoroutine(this.owner, completion, 2);
            case 3:
                return new VpnSettingsCoroutine(this.owner, completion, 3);
            case 4:
                return new VpnSettingsCoroutine(this.owner, completion, 4);
            default:
                return new VpnSettingsCoroutine(this.owner, completion, 5);
        }
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        Continuation continuation = (Continuation) completion;
        switch (this.caseIndex) {
            case 0:
                return ((VpnSettingsCoroutine) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            // Case 1 discards its body's result and returns Unit.
            case 1:
                ((VpnSettingsCoroutine) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            case 2:
                return ((VpnSettingsCoroutine) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            case 3:
                return ((VpnSettingsCoroutine) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            case 4:
                return ((VpnSettingsCoroutine) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((VpnSettingsCoroutine) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.caseIndex) {
            case 0:
                // Rethrows if the resumed value is a failure result; every case starts this way.
                ResultKt.throwOnFailure(obj);
                // "1" is the value the default case requires of vpn_allowed.
                this.owner.settings.put("vpn_allowed", "1");
                return Unit.INSTANCE;
            case 1:
                ResultKt.throwOnFailure(obj);
                // Teardown order: the config file first, then the tunnel's directory tree, then every
                // entry in the settings directory. Last, the network memory is removed while holding
                // its file lock.
                AppFiles storageDirs = this.owner.storageDirs;
                storageDirs.configFile.delete();
                FilesKt.deleteRecursively((File) storageDirs.workDir);
                // listFiles returns null when the directory is missing or unreadable, and then
                // nothing is deleted; File.delete does not remove a non-empty subdirectory.
                File[] files = this.owner.settings.dir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        file.delete();
                    }
                }
                PluginBridge memory = this.owner.memoryStore;
                memory.withFileLock(() -> ((File) memory.primary).delete());
                return Unit.INSTANCE;
            case 2:
                ResultKt.throwOnFailure(obj);
                PrefStore prefs = this.owner.settings;
                // Returns the earlier state: the first call returns false and records the flag, so
                // every later call returns true.
                boolean asked = prefs.get("notifications_asked").equals("1");
                if (!asked) {
                    prefs.put("notifications_asked", "1");
                }
                return Boolean.valueOf(asked);
            case 3:
                ResultKt.throwOnFailure(obj);
                // The value is read as a trimmed double, and missing or non-numeric text gives
                // null.
                Double operatorTrouble = StringsKt.toDoubleOrNull(StringsKt.trim((CharSequence) this.owner.settings.get("operator_trouble")).toString());
                // True only for a positive timestamp less than 900 seconds behind the clock in
                // seconds: a stored 1000.0 with the clock at 1600.0 gives 600, which is true,
                // while a clock at 1900.0 gives 900, which is false.
                return Boolean.valueOf(operatorTrouble != null && operatorTrouble > 0.0d && (System.currentTimeMillis() / 1000.0d) - operatorTrouble < 900.0d);
            case 4:
                ResultKt.throwOnFailure(obj);
                String jsonString = this.owner.settings.get("tunnel_plan");
                Plan plan = null;
                // A plan string of length zero skips parsing and leaves the plan null.
                if (jsonString.length() != 0) {
                    try {
                        JSONObject json = new JSONObject(jsonString);
                        // A missing hosts array, or one whose entries are all empty strings,
                        // leaves the plan null.
                        JSONArray hostsArray = json.optJSONArray("hosts");
                        if (hostsArray != null) {
                            ArrayList hostList = new ArrayList(hostsArray.length());
                            for (int i = 0; i < hostsArray.length(); i++) {
                                hostList.add(hostsArray.getString(i));
                            }
                            ArrayList nonEmptyHosts = new ArrayList();
                            for (Object next : hostList) {
                                if (((String) next).length() > 0) {
                                    nonEmptyHosts.add(next);
                                }
                            }
                            // Kotlin's toSet keeps first-seen order while dropping duplicates, so
                            // ["a", "", "b", "a"] becomes [a, b].
                            List hosts = CollectionsKt.toList(CollectionsKt.toSet(nonEmptyHosts));
                            if (!hosts.isEmpty()) {
                                JSONObject transports = json.optJSONObject("transports");
                                // The map is sized from the host count through mapCapacity, with a
                                // floor of 16.
                                int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(hosts, 10));
                                LinkedHashMap transportMap = new LinkedHashMap(capacity < 16 ? 16 : capacity);
                                for (Object host : hosts) {
                                    String hostName = (String) host;
                                    // A host without an entry, or a plan without a transports
                                    // object, gets an empty transport list.
                                    JSONArray transportArray = transports != null ? transports.optJSONArray(hostName) : null;
                                    List list = CollectionsKt.emptyList();
                                    if (transportArray != null) {
                                        list = new ArrayList(transportArray.length());
                                        for (int i2 = 0; i2 < transportArray.length(); i2++) {
                                            list.add(transportArray.getString(i2));
                                        }
                                    }
                                    transportMap.put(host, list);
                                }
                                // at falls back to 0.0 when it is absent or not a number.
                                plan = new Plan(hosts, transportMap, json.optDouble("at", 0.0d));
                            }
                        }
                    } catch (JSONException e) {
                        // a malformed plan is treated as absent
                    }
                }
                // The plan stays null after malformed JSON, after an empty string, or when no
                // non-empty host was found.
                if (plan == null) {
                    return null;
                }
                // Produces one PlanHost per host in the stored order, each carrying its transport
                // list, with an empty list when the lookup finds nothing.
                Iterable planHosts = plan.hosts;
                ArrayList entries = new ArrayList(CollectionsKt.collectionSizeOrDefault(planHosts, 10));
                for (String host : (Iterable<String>) planHosts) {
                    Map map = plan.transports;
                    List hostTransports = (List) map.get(host);
                    if (hostTransports == null) {
                        hostTransports = CollectionsKt.emptyList();
                    }
                    entries.add(new PlanHost(host, hostTransports));
                }
                return new TunnelPlan(entries, plan.atSeconds);
            default:
                ResultKt.throwOnFailure(obj);
                PrefStore store = this.owner.settings;
                // access_ends is in seconds and is multiplied by 1000 below for the comparison
                // with the millisecond clock.
                Double accessEnds = StringsKt.toDoubleOrNull(StringsKt.trim((CharSequence) store.get("access_ends")).toString());
                // The VPN should run only when vpn_wanted and vpn_allowed are "1", auto_reconnect
                // is not "0", other_vpn is not "1", and access has no positive end time or ends
                // later than now; for example, access_ends of 0, or text that does not parse,
                // always passes that last test.
                return Boolean.valueOf(store.get("vpn_wanted").equals("1") && !store.get("auto_reconnect").equals("0") && !store.get("other_vpn").equals("1") && store.get("vpn_allowed").equals("1") && (accessEnds == null || accessEnds.doubleValue() <= 0.0d || accessEnds.doubleValue() * 1000.0d > ((double) System.currentTimeMillis())));
        }
    }
}

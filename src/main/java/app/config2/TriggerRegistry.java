/*
 * Holds trigger definitions by id and variable definitions by name, and turns a variable name into
 * a string. resolveVariable takes the read lock and returns a cached value or calls
 * evaluateVariable. evaluateVariable walks the name's definitions in insertion order, skips
 * non-"v" definitions that are disabled or not enabled by trigger state, and uses the first
 * definition that remains. Trigger results are cached in triggerStates and resolved values in
 * resolvedValues, both written under the read lock only. Definitions change through addVariable,
 * putTrigger or runExclusive, which hold the write lock.
 */
package app.config2;

import android.util.LongSparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Stores triggers, variables and their runtime states (e.g. active/not)
 */
public class TriggerRegistry {
    /** Guards the triggers, variables and cached values */
    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    /** Triggers by ID */
    public LongSparseArray<Trigger> triggers = new LongSparseArray<>();
    /** Variables by name */
    public ConcurrentHashMap<String, List<Variable>> variablesByName = new ConcurrentHashMap<>();
    /** Container version */
    public String containerVersion = "";
    /** Version */
    public int version = 0;
    /**
     * Resolved values of the {variable} -> value
     * Entries are written while only the read lock is held,
     * so use concurrent collection.
     */
    public ConcurrentMap<String, String> resolvedValues = new ConcurrentHashMap<>();

    public ConcurrentMap<String, String> constants = new ConcurrentHashMap<>();
    /** Trigger active states by trigger id. */
    public ConcurrentMap<Integer, Boolean> triggerStates = new ConcurrentHashMap<>();

    /**
     * Appends to the name's list, so call order sets precedence: evaluateVariable takes the first
     * qualifying definition.
     */
    public void addVariable(String varName, Variable var) {
        lock.writeLock().lock();
        try {
            // The separate containsKey and get stay consistent because every writer in this class
            // holds the write lock.
            if (variablesByName.containsKey(varName)) {
                variablesByName.get(varName).add(var);
            } else {
                ArrayList<Variable> list = new ArrayList<>();
                list.add(var);
                variablesByName.put(varName, list);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void putTrigger(int id, String name, String description, List<TriggerCondition> conditions) {
        lock.writeLock().lock();
        try {
            // An existing trigger with the same id is replaced; the int id widens to the long key
            // that evaluateVariable uses for lookups.
            triggers.put(id, new Trigger(id, name, description, conditions));
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Runs the given block under the write lock.
     */
    public void runExclusive(@NonNull Runnable todo) {
        lock.writeLock().lock();
        try {
            // Readers of the registry wait until this block finishes, so a batch of changes is
            // seen all at once.
            todo.run();
        } finally {
            lock.writeLock().unlock();
        }
    }

    public String describe() {
        lock.readLock().lock();
        try {
            return "ms triggers: " + triggers.size() +
                    " vars: " + variablesByName.size() +
                    " container version: " + containerVersion +
                    " version: " + version;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * collectionRef, if given, is a one-element array that receives the chosen variable's
     * collection name, or "<cached>" on a cache hit.
     */
    public String resolveVariable(String varName, @Nullable String[] collectionRef, @Nullable List<String> duplicateCollsRef) {
        lock.readLock().lock();
        try {
            String cached = resolvedValues.get(varName);

            // A cache hit skips evaluation entirely, so duplicateCollsRef is not filled in that
            // case.
            if (cached != null) {
                if (collectionRef != null) {
                    collectionRef[0] = "<cached>";
                }
                return cached;
            }

            String evaluated = evaluateVariable(varName, collectionRef, duplicateCollsRef);
            // evaluateVariable returns "" rather than null, so this put never receives a null
            // value. Two readers may evaluate the same name at once, and the later put wins.
            resolvedValues.put(varName, evaluated);
            return evaluated;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Resolves the variable to some value.
     * Called while the read lock is held.
     */
    public final String evaluateVariable(String varName, @Nullable String[] collectionRef, @Nullable List<String> duplicateCollsRef) {
        // A missing name returns "" here, and resolveVariable then caches that empty result.
        List<Variable> vars = variablesByName.get(varName);
        if (vars == null) {
            // Unknown variable: resolves to an empty string
            return "";
        }

        String value = null;
        String info = null;
        boolean found = false;
        Boolean isActive;
        for (Variable var : vars) {

            // Definitions of type "v" bypass every trigger check and always qualify.
            if (!var.type.equals("v")) {
                boolean disabled = false;
                for (long disableTriggerId : var.disableTriggerIds) {
                    Trigger trigger = triggers.get(disableTriggerId);
                    if (trigger != null) {
                        isActive = triggerStates.get(trigger.id);
                        if (isActive == null) {
                            // The first lookup evaluates the trigger and caches the result by id;
                            // later lookups reuse it even if the values its conditions read have
                            // changed.
                            isActive = trigger.matches();
                            triggerStates.put(trigger.id, isActive);
                        }
                        if (isActive) {
                            disabled = true;
                            break;
                        }
                    } else {
                        // A missing disabling trigger is reported and otherwise ignored.
                        Debug.fail(varName + "disabling trigger " + disableTriggerId + " is null");
                    }
                }

                // null means the definition has no enabling triggers. The check below treats null
                // as not enabled, so a non-"v" definition with no enabling triggers is always
                // skipped.
                Boolean enabled = null;
                if (!var.enableTriggerIds.isEmpty()) {
                    enabled = Boolean.FALSE;
                    for (long enableTriggerId : var.enableTriggerIds) {
                        Trigger trigger = triggers.get(enableTriggerId);
                        if (trigger != null) {
                            isActive = triggerStates.get(trigger.id);
                            if (isActive == null) {
                                isActive = trigger.matches();
                                triggerStates.put(trigger.id, isActive);
                            }
                            if (isActive) {
                                enabled = Boolean.TRUE;
                                break;
                            }
                        } else {
                            // A missing enabling trigger counts as inactive.
                            Debug.fail(varName + " enabling trigger " + enableTriggerId + " is null");
                        }
                    }
                }
                if (disabled || enabled == null || !enabled) {
                    continue;
                }
            }

            if (!found) {
                // We store first matching value
                value = var.getValue();
                info = var.getDescription();
                if (collectionRef != null) {
                    collectionRef[0] = var.collectionName;
                }
                // Without a duplicate list the first qualifying definition ends the search; with
                // one, the loop continues to record later qualifying definitions.
                if (duplicateCollsRef == null) {
                    break;
                }
                found = true;
            } else {
                duplicateCollsRef.add(var.getDescription());
            }
        }
        // The first match's description goes last. For qualifying definitions A, B and C the list
        // ends as [descB, descC, descA].
        if (duplicateCollsRef != null && !duplicateCollsRef.isEmpty()) {
            duplicateCollsRef.add(info);
        }
        if (value != null) {
            return value;
        }
        return "";
    }
}

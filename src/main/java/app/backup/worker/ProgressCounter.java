/*
 * Holds a done/total pair of counts that serves as a backup state. clone takes a copy under the
 * object's lock. Equality and hashing use both counts, so two snapshots with the same numbers
 * compare equal.
 */
package app.backup.worker;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.fenlerel.android.ui.Debug;

import app.about.BackupOps;

import java.util.Objects;

@AnyThread
public class ProgressCounter implements Cloneable, BackupOps.BackupState {
    public int total;
    public int done;

    @Override
    @NonNull
    public synchronized ProgressCounter clone() {
        try {
            return (ProgressCounter) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so the checked exception cannot occur; it is turned
            // into an assertion error.
            throw Debug.newAssertionError(e);
        }
    }

    /**
     * A plain difference: total 10 and done 4 give 6. Nothing clamps the result at zero.
     */
    public int getRemaining() {
        return this.total - this.done;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ProgressCounter)) {
            return false;
        }
        ProgressCounter that = (ProgressCounter) o;
        return this.total == that.total && this.done == that.done;
    }

    @Override
    public int hashCode() {
        return Objects.hash(Integer.valueOf(this.total), Integer.valueOf(this.done));
    }

    @Override
    @NonNull
    public String toString() {
        return this.done + " / " + this.total;
    }
}

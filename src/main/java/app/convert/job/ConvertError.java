/*
 * Value type pairing a conversion error type with a details string. Two errors are equal when
 * their types are the same reference and their details match by Objects.equals. hashCode and
 * toString use both fields too.
 */
package app.convert.job;

import com.fenlerel.connect.common.fc.FileConvertErrorType;

import java.util.Objects;

public final class ConvertError {
    public final FileConvertErrorType type;
    public final String details;

    public ConvertError(FileConvertErrorType type, String details) {
        this.type = type;
        this.details = details;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ConvertError)) {
            return false;
        }
        ConvertError other2 = (ConvertError) other;
        if (this.type != other2.type) {
            return false;
        }
        if (!Objects.equals(this.details, other2.details)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The hash is the details hash plus 31 times the type hash. For a type hash of 2 and a
        // details hash of 5, the result is 5 + 62 = 67.
        return this.details.hashCode() + (this.type.hashCode() * 31);
    }

    @Override
    public String toString() {
        // The output reads ConvertError(type=X, details=Y), using each field's own string form.
        StringBuilder builder = new StringBuilder("ConvertError(type=");
        builder.append(this.type);
        builder.append(", details=");
        builder.append(this.details);
        builder.append(')');
        return builder.toString();
    }
}

/*
 * Builds a SELECT over cloud_cache_table filtered by file type and deletion state. Content-type
 * prefixes and exact extensions are joined with OR, the excluded extensions are joined with AND
 * onto that, and deleted = 0 is added last when asked; the ErrorUtils helpers do the joining.
 */
package app.offline;

import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import app.errors.ErrorUtils;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class CloudCacheQueryBuilder {
   public static SupportSQLiteQuery buildCloudCacheQuery(
      CloudCacheDao dao,
      Set<String> contentTypePrefixes,
      Set<String> extensions,
      Set<String> excludedExtensions,
      boolean excludeDeleted
   ) {
      String contentTypeCondition;
      if (contentTypePrefixes != null) {
         HashSet<String> patterns = new HashSet<>();
         for (String prefix : contentTypePrefixes) {
            // Each prefix becomes a LIKE pattern that matches any type starting with it, e.g.
            // "image/" becomes "image/%".
            patterns.add(Intrinsics.stringPlus(prefix, "%"));
         }

         contentTypeCondition = ErrorUtils.buildOrCondition("contentType like ", patterns);
      } else {
         // A null prefix set passes no content-type term to the OR grouping.
         contentTypeCondition = null;
      }

      String condition = ErrorUtils.buildOrCondition("ext = ", extensions);
      String groupedCondition = ErrorUtils.buildColumnCondition("and", "ext != ", excludedExtensions);
      condition = ErrorUtils.buildGroupedCondition("or", contentTypeCondition, condition);
      groupedCondition = ErrorUtils.buildGroupedCondition("and", condition, groupedCondition);
      condition = groupedCondition;
      if (excludeDeleted) {
         condition = ErrorUtils.buildGroupedCondition("and", groupedCondition, "deleted = 0");
      }

      StringBuilder builder = new StringBuilder();
      builder.append("SELECT *");
      builder.append(" FROM cloud_cache_table");
      boolean isEmpty;
      // An empty combined condition yields a plain SELECT of every row with no WHERE clause.
      if (condition.length() == 0) {
         isEmpty = true;
      } else {
         isEmpty = false;
      }

      String sql;
      if (isEmpty) {
         sql = builder.toString();
      } else {
         // The condition goes into parentheses as SQL text; the query carries no bind arguments.
         builder.append(" WHERE (%1s)");
         String format = builder.toString();
         sql = String.format(format, Arrays.copyOf(new Object[]{condition}, 1));
      }

      return new SimpleSQLiteQuery(sql);
   }
}

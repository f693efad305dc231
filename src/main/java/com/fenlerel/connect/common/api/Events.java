/*
 * One command, logEvents, sends a list of EventBean records in a single call. Each bean carries a
 * name, a string map of content and a Date, set only through its constructor.
 */
package com.fenlerel.connect.common.api;

import com.fenlerel.connect.common.io.Command;
import com.fenlerel.connect.common.io.Param;
import com.fenlerel.connect.common.io.Path;

import java.util.Date;
import java.util.List;
import java.util.Map;

/** Anonymous usage events, sent to {connect}/events and {apps}/events. */
@Path("events")
public interface Events {
    @Command("logEvents")
    Void logEvents(@Param("events") List<EventBean> events);

    class EventBean {
        private String name;
        private Map<String, String> content;
        private Date date;

        /**
         * Leaves all three fields null; the getters then return null.
         */
        public EventBean() {
        }

        /**
         * Keeps the caller's map and Date objects as they are, not copies, so later changes by the
         * caller show through the getters.
         */
        public EventBean(String name, Map<String, String> content, Date date) {
            this.name = name;
            this.content = content;
            this.date = date;
        }

        public String getName() {
            return name;
        }

        public Map<String, String> getContent() {
            return content;
        }

        public Date getDate() {
            return date;
        }
    }
}

package com.zenvarel.task;

import java.util.ArrayList;

/**
 * Reply shape parsed by Gson in Task. Content is shown only when status is "success".
 */
public class TaskItem {

    public String status;
    public String message;
    public ArrayList<Content> content;

    public static class Content {

        /**
         * The "" defaults cover keys missing from the reply; Gson keeps them only because the
         * class is static and so has a no-argument constructor. A missing photo stays null, which
         * Picasso shows as the placeholder.
         */
        public String name = "";
        public String impressions = "";
        public String installs = "";
        public String videos = "";
        public String isComplete = "";
        public String photo;
    }
}

/*
 * Holds one page of message-centre rows read from a server response, and each RowsBean holds one
 * message. rows has no setter here, so it keeps whatever value is placed in it from outside this
 * class and stays null until then. Seven of the nine row fields can be overwritten through
 * setters.
 */
package com.cydalio.cucc.httprequestlib.entity;

import java.util.List;

/**
 * One page of the message centre: the ERP messages (to-do, reminder, system, approval) of the
 * requested type.
 */
public class CustomNotificationResultDataContext {

    /**
     * Null until it is filled, so a caller that loops over getRows must handle null as well as an
     * empty list.
     */
    private List<RowsBean> rows;

    public List<RowsBean> getRows() {
        return rows;
    }

    public static class RowsBean {

        private String id;
        private String title;
        private String content;
        private int type;
        /**
         * group and is_read have getters only, so once a row is built they cannot be changed
         * through this class.
         */
        private int group;
        private String createtime;
        private String m_url;
        private String custom_sound;
        private boolean is_read;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getGroup() {
            return group;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public String getM_url() {
            return m_url;
        }

        public void setM_url(String m_url) {
            this.m_url = m_url;
        }

        public String getCustom_sound() {
            return custom_sound;
        }

        public void setCustom_sound(String custom_sound) {
            this.custom_sound = custom_sound;
        }

        public boolean isIs_read() {
            return is_read;
        }
    }
}

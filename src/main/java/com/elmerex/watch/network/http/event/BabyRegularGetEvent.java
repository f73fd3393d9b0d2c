/*
 * Holds the response for the scheduled power-on and power-off settings: a status, a message, and
 * one DataEntity that pairs a RegularonEntity with a RegularoffEntity. Each schedule keeps an
 * on/off status string, a time string and a list of weekday codes. Each offers two renderings of
 * that list: getWeekString builds the display label and getWeekReqStr builds a comma-separated
 * code list. The two schedule classes repeat the same code, so a change to one renderer leaves the
 * other behaving as before unless it is copied across.
 */
package com.elmerex.watch.network.http.event;

import java.util.List;

//获取定时开关机设置
public class BabyRegularGetEvent extends HttpEvent {
    public static final String EventName = "BabyRegularGetEvent";

    /**
     * status : 200
     * msg : ok
     * data : {"regularon":{"status":"2","weekday":["1","2","3","4","5"],"time":"08:00"},"regularoff":{"status":"2","weekday":["1","2","3","4","5"],"time":"15:00"}}
     */

    private String msg;

    /**
     * getMsg here returns the field unchanged, so a response without a message passes null to the
     * lookup.
     */
    public String getMsgString() {
        return ERROR_MSG_STRING.get(getMsg());
    }
    private int status;
    private DataEntity data;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getStatus() {
        return status;
    }

    public DataEntity getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Both schedule fields start as empty instances, so getRegularon and getRegularoff return
     * non-null objects until a setter replaces them with null.
     */
    public static class DataEntity {
        /**
         * regularon : {"status":"2","weekday":["1","2","3","4","5"],"time":"08:00"}
         * regularoff : {"status":"2","weekday":["1","2","3","4","5"],"time":"15:00"}
         */

        private RegularonEntity regularon = new RegularonEntity();
        private RegularoffEntity regularoff = new RegularoffEntity();

        public void setRegularon(RegularonEntity regularon) {
            this.regularon = regularon;
        }

        public void setRegularoff(RegularoffEntity regularoff) {
            this.regularoff = regularoff;
        }

        public RegularonEntity getRegularon() {
            return regularon;
        }

        public RegularoffEntity getRegularoff() {
            return regularoff;
        }

        /**
         * Power-on schedule. status is "1" for on and "2" for off per the field notes, and all
         * values are kept exactly as received.
         */
        public static class RegularonEntity {
            /**
             * status : 2 //1-打开 2-关闭
             * weekday : ["1","2","3","4","5"]  1-周一，2-周二，以此类推
             * time : 08:00  定时开机时间
             */

            private String status;
            private String time;
            private List<String> weekday;

            public void setTime(String time) {
                this.time = time;
            }

            public void setWeekday(List<String> weekday) {
                this.weekday = weekday;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getTime() {
                return time;
            }

            public List<String> getWeekday() {
                return weekday;
            }

            /**
             * Maps each code "1" to "7" to its Monday-to-Sunday label and joins the labels with
             * "、". Codes outside that range are skipped, and a null list yields "". For example
             * ["1","3","9"] gives "周一、周三". A null element in the list throws NullPointerException
             * at day.equals.
             */
            public String getWeekString() {
                String week = "";
                if (weekday == null) {
                    return week;
                }
                StringBuilder sb = new StringBuilder();
                // Appending the empty string leaves the builder empty, so the first length check
                // below still sees zero.
                sb.append("");
                for (String day : getWeekday()) {
                    if (day.equals("1")) {
                        // The separator is written only when something is already in the builder,
                        // so the result never starts with "、".
                        sb.append((sb.length() == 0) ? "" : "、");
                        sb.append("周一");
                    } else if (day.equals("2")) {
                        sb.append((sb.length() == 0) ? "" : "、");
                        sb.append("周二");
                    } else if (day.equals("3")) {
                        sb.append((sb.length() == 0) ? "" : "、");
                        sb.append("周三");
                    } else if (day.equals("4")) {
                        sb.append((sb.length() == 0) ? "" : "、");
                        sb.append("周四");
                    } else if (day.equals("5")) {
                        sb.append((sb.length() == 0) ? "" : "、");
                        sb.append("周五");
                    } else if (day.equals("6")) {
                        sb.append((sb.length() == 0) ? "" : "、");
                        sb.append("周六");
                    } else if (day.equals("7")) {
                        sb.append((sb.length() == 0) ? "" : "、");
                        sb.append("周日");
                    }
                }

                week = sb.toString();
                return week;
            }

            /**
             * Joins the codes with commas in list order, without checking them, so ["1","2","5"]
             * becomes "1,2,5" and a null list gives "". Because the first-item test looks at the
             * builder length, a leading empty code is absorbed: ["", "3"] gives "3" with no comma.
             */
            public String getWeekReqStr() {
                String week = "";
                if (weekday == null) {
                    return week;
                }
                StringBuilder sb = new StringBuilder();
                sb.append("");
                for (String day : getWeekday()) {
                    if (sb.length() == 0) {
                        sb.append(day);
                    } else {
                        sb.append(",");
                        sb.append(day);
                    }
                }

                week = sb.toString();
                return week;
            }

            public String getStatus() {
                return status;
            }
        }

        /**
         * Power-off schedule with the same fields and renderers as RegularonEntity. Only the
         * meaning of time differs: it is the shutdown time.
         */
        public static class RegularoffEntity {
            /**
             * status : 2 //1-打开 2-关闭
             * weekday : ["1","2","3","4","5"]  1-周一，2-周二，以此类推
             * time : 15:00  定时关机时间
             */

            private String status;
            private String time;
            private List<String> weekday;

            public void setTime(String time) {
                this.time = time;
            }

            public void setWeekday(List<String> weekday) {
                this.weekday = weekday;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getTime() {
                return time;
            }

            public List<String> getWeekday() {
                return weekday;
            }

            /**
             * Same mapping as RegularonEntity.getWeekString. Unknown codes are dropped, a null
             * list returns "", and labels follow list order, so ["5","1"] gives "周五、周一" rather
             * than a sorted result.
             */
            public String getWeekString() {
                String week = "";
                if (weekday == null) {
                    return week;
                }
                StringBuilder sb = new StringBuilder();
                sb.append("");
                for (String day : getWeekday()) {
                    if (day.equals("1")) {
                        sb.append((sb.length() == 0) ? "" : "、");
                        sb.append("周一");
                    } else if (day.equals("2")) {
                        sb.append((sb.length() == 0) ? "" : "、");
                        sb.append("周二");
                    } else if (day.equals("3")) {
                        sb.append((sb.length() == 0) ? "" : "、");
                        sb.append("周三");
                    } else if (day.equals("4")) {
                        sb.append((sb.length() == 0) ? "" : "、");
                        sb.append("周四");
                    } else if (day.equals("5")) {
                        sb.append((sb.length() == 0) ? "" : "、");
                        sb.append("周五");
                    } else if (day.equals("6")) {
                        sb.append((sb.length() == 0) ? "" : "、");
                        sb.append("周六");
                    } else if (day.equals("7")) {
                        sb.append((sb.length() == 0) ? "" : "、");
                        sb.append("周日");
                    }
                }

                week = sb.toString();
                return week;
            }

            /**
             * Comma join with no validation or sorting. An empty list, like a null one, yields "".
             */
            public String getWeekReqStr() {
                String week = "";
                if (weekday == null) {
                    return week;
                }
                StringBuilder sb = new StringBuilder();
                sb.append("");
                for (String day : getWeekday()) {
                    if (sb.length() == 0) {
                        sb.append(day);
                    } else {
                        sb.append(",");
                        sb.append(day);
                    }
                }

                week = sb.toString();
                return week;
            }

            public String getStatus() {
                return status;
            }
        }
    }
}

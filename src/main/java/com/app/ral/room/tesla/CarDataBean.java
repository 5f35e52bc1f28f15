/*
 * Gson target for the car list reply; response holds one entry per car with its numeric id and
 * vin, read through getters.
 */
package com.app.ral.room.tesla;

import java.util.List;

public class CarDataBean {
    private List<ResponseBean> response;

    public List<ResponseBean> getResponse() {
        return response;
    }

    public static class ResponseBean {
        private long id;
        private String vin;

        public long getId() {
            return id;
        }

        public String getVin() {
            return vin;
        }
    }
}

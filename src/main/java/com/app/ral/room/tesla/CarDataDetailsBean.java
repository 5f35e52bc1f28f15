/*
 * Gson target for one car's details; only vehicle_config.car_type is read.
 */
package com.app.ral.room.tesla;

public class CarDataDetailsBean {
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {
        public VehicleConfig vehicle_config;
    }

    public static class VehicleConfig {
        public String car_type;
    }
}

package com.valvilio.tech.mobile.push.model;

/**
 * An optional Java Object that is sent along to the server
 * during a device registration.
 * <p>
 * This class contains optional parameters that can be used
 * to either enhance the push experience OR segment users
 * for different notification types.
 * <p>
 * Optional parameters include:
 * <p></p>
 * {@code deviceName} The Name/Model of the device (i.e. iPhone8, Android)
 * <p></p>
 * {@code options} An optional string used for the segmentation of push traffic
 * <p></p>
 * {@code previousDeviceId} This option is used to migrate a device from a previous
 * push notification service to the Rakuten Push Notification Service
 */
public class RegisterDeviceParam {

    private final String deviceName;
    private final String options;
    private final String previousDeviceId;

    RegisterDeviceParam(String deviceName, String options, String previousDeviceId) {
        this.deviceName = deviceName;
        this.options = options;
        this.previousDeviceId = previousDeviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getOptions() {
        return options;
    }

    public String getPreviousDeviceId() {
        return previousDeviceId;
    }

    /**
     * A builder that creates an optional Object that can be
     * registered along to the server during a device registration.
     *
     * @return a new {@link Builder} object
     */
    public static Builder builder() {
        return new Builder();
    }

    public Builder edit() {
        return new Builder(this);
    }

    public static class Builder {
        private String deviceName;
        private String options;
        private String previousDeviceId;

        public Builder() {
        }

        public Builder(RegisterDeviceParam param) {
            this.deviceName = param.getDeviceName();
            this.options = param.getOptions();
            this.previousDeviceId = param.getPreviousDeviceId();
        }

        /**
         * The device name (i.e iPhone8) to register with
         * the Push SDK
         *
         * @param deviceName name of the device
         * @return a {@link RegisterDeviceParam.Builder}
         */
        public Builder deviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        /**
         * The option string for push traffic segmentation
         *
         * @param options string representing the segmentation
         * @return a {@link RegisterDeviceParam.Builder}
         */
        public Builder options(String options) {
            this.options = options;
            return this;
        }

        /**
         * The previous device id to migrate to the current push service
         *
         * @param previousDeviceId previous device id
         * @return a {@link RegisterDeviceParam.Builder}
         */
        public Builder previousDeviceId(String previousDeviceId) {
            this.previousDeviceId = previousDeviceId;
            return this;
        }

        /**
         * Creates a {@link RegisterDeviceParam} with the given optional
         * parameters
         *
         * @return a new {@link RegisterDeviceParam}
         */
        public RegisterDeviceParam build() {
            return new RegisterDeviceParam(deviceName, options, previousDeviceId);
        }
    }
}

/*
 * A plain holder for one device profile. Each collector sets its own fields, JsonUtil reads all of
 * them through the getters, and the boxed types let null mean not collected. The setters check
 * nothing and store any value, null included.
 */
package jp.lorsabex.fraud.sdk;

import java.util.List;

/**
 * The device profile the collectors fill in and Network sends. Every value is null until its
 * collector has stored it, and null again when the collector could not read it.
 */
public class UserEnvEntity {
    private String sessionId;  // the SDK session id the profile is sent under
    private String IMEI;
    private String MEID;
    private String ICCID;
    private String IMSI;
    /**
     * Boxed so that null, meaning not read, stays distinct from false, meaning off.
     */
    private Boolean bluetoothEnable;
    private Boolean bluetoothConnection;
    /**
     * A NaN or infinite value in this field or in any Float field makes JsonUtil drop the whole
     * body, not just this key.
     */
    private Double latitude;
    private Double longitude;
    private Double altitude;
    private Boolean passwordLock;
    private Boolean accelerometer;  // true when two gyroscope samples differ (the device is held)
    private List<String> camera;  // facing of each camera: "back" / "front"
    /**
     * SystemStorageManager reports bytes, so a figure taken from it has to be converted to MB
     * before it is stored here.
     */
    private Long storageTotal;  // MB
    private Long storageUsed;  // MB
    private Boolean wifiEnable;
    private Boolean wifiConnection;
    private Float pressure;  // hPa
    /**
     * Example: 23.9 °C is stored as 23, and -0.5 °C as 0.
     */
    private Integer temperature;  // °C, truncated
    /**
     * Example: 45.5 % is stored as 4550.
     */
    private Integer humidity;  // % x 100
    private Float pitch;  // gyroscope x, rad/s
    private Float roll;  // gyroscope y, rad/s
    private Float yaw;  // gyroscope z, rad/s
    private Float azimuth;  // degrees, 0 to 360

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Set by FraudAlertSDK.send at the start of each collection, before any collector runs.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getIMEI() {
        return IMEI;
    }

    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }

    public String getMEID() {
        return MEID;
    }

    public void setMEID(String MEID) {
        this.MEID = MEID;
    }

    public String getICCID() {
        return ICCID;
    }

    public void setICCID(String ICCID) {
        this.ICCID = ICCID;
    }

    public String getIMSI() {
        return IMSI;
    }

    public void setIMSI(String IMSI) {
        this.IMSI = IMSI;
    }

    public Boolean getBluetoothEnable() {
        return bluetoothEnable;
    }

    public void setBluetoothEnable(Boolean bluetoothEnable) {
        this.bluetoothEnable = bluetoothEnable;
    }

    public Boolean getBluetoothConnection() {
        return bluetoothConnection;
    }

    public void setBluetoothConnection(Boolean bluetoothConnection) {
        this.bluetoothConnection = bluetoothConnection;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getAltitude() {
        return altitude;
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    public Boolean getPasswordLock() {
        return passwordLock;
    }

    public void setPasswordLock(Boolean passwordLock) {
        this.passwordLock = passwordLock;
    }

    public Boolean getAccelerometer() {
        return accelerometer;
    }

    /**
     * Holds a yes/no result, not a reading. The rates themselves are kept in pitch, roll and yaw.
     */
    public void setAccelerometer(Boolean accelerometer) {
        this.accelerometer = accelerometer;
    }

    public List<String> getCamera() {
        return camera;
    }

    /**
     * The caller's list is kept as given, not copied, so later changes to that list show in the
     * profile and in the JSON built from it.
     */
    public void setCamera(List<String> camera) {
        this.camera = camera;
    }

    public Long getStorageTotal() {
        return storageTotal;
    }

    public void setStorageTotal(Long storageTotal) {
        this.storageTotal = storageTotal;
    }

    public Long getStorageUsed() {
        return storageUsed;
    }

    public void setStorageUsed(Long storageUsed) {
        this.storageUsed = storageUsed;
    }

    public Boolean getWifiEnable() {
        return wifiEnable;
    }

    public void setWifiEnable(Boolean wifiEnable) {
        this.wifiEnable = wifiEnable;
    }

    public Boolean getWifiConnection() {
        return wifiConnection;
    }

    public void setWifiConnection(Boolean wifiConnection) {
        this.wifiConnection = wifiConnection;
    }

    public Float getPressure() {
        return pressure;
    }

    public void setPressure(Float pressure) {
        this.pressure = pressure;
    }

    public Integer getTemperature() {
        return temperature;
    }

    public void setTemperature(Integer temperature) {
        this.temperature = temperature;
    }

    public Integer getHumidity() {
        return humidity;
    }

    public void setHumidity(Integer humidity) {
        this.humidity = humidity;
    }

    public Float getPitch() {
        return pitch;
    }

    public void setPitch(Float pitch) {
        this.pitch = pitch;
    }

    public Float getRoll() {
        return roll;
    }

    public void setRoll(Float roll) {
        this.roll = roll;
    }

    public Float getYaw() {
        return yaw;
    }

    public void setYaw(Float yaw) {
        this.yaw = yaw;
    }

    public Float getAzimuth() {
        return azimuth;
    }

    public void setAzimuth(Float azimuth) {
        this.azimuth = azimuth;
    }
}

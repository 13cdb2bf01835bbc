/*
 * Device families a Packet can be tagged with; Teltonika FMC is the only one.
 */
package tools;

public enum DeviceFamily {
    TELTONIKA_FMC,
}

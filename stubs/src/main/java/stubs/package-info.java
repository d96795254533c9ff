/**
 * Stand-ins for hosts outside this repo: the terminal device and the telemetry server.
 */
package stubs;

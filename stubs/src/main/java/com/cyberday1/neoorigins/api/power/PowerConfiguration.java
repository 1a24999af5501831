// Stand-in for NeoOrigins' PowerConfiguration: the marker for a power's decoded settings.
package com.cyberday1.neoorigins.api.power;

public interface PowerConfiguration {
}

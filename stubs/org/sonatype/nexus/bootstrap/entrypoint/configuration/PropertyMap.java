// Stand-in for the host application's property map, written from its callers here.
package org.sonatype.nexus.bootstrap.entrypoint.configuration;

import java.util.LinkedHashMap;

public class PropertyMap
    extends LinkedHashMap<String, String>
{
}

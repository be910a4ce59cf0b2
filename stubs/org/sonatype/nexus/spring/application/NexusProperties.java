// Stand-in for the host application's NexusProperties: get() holds the JVM's system properties.
package org.sonatype.nexus.spring.application;

import org.sonatype.nexus.bootstrap.entrypoint.configuration.PropertyMap;

public class NexusProperties
{
  public PropertyMap get() {
    PropertyMap propertyMap = new PropertyMap();
    System.getProperties().stringPropertyNames()
        .forEach(name -> propertyMap.put(name, System.getProperty(name)));
    return propertyMap;
  }
}

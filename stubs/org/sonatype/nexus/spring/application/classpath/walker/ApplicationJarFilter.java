// Stand-in for the host application's ApplicationJarFilter interface, written from its callers here.
package org.sonatype.nexus.spring.application.classpath.walker;

public interface ApplicationJarFilter
{
  boolean allowed(String path);
}

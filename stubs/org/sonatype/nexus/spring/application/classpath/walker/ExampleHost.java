// Stand-in for the host application: builds the context as the host would and asks every
// ApplicationJarFilter whether each path given on the command line may be loaded.
package org.sonatype.nexus.spring.application.classpath.walker;

import org.sonatype.nexus.bootstrap.edition.ProNexusEdition;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class ExampleHost
{
  public static void main(final String[] paths) {
    try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
      context.register(ProNexusEdition.class);
      context.scan("com.telralix.nexus.spring.application.classpath.walker");
      context.refresh();
      for (String path : paths) {
        boolean allowed = context.getBeansOfType(ApplicationJarFilter.class).values().stream()
            .allMatch(filter -> filter.allowed(path));
        System.out.println(path + ": " + (allowed ? "allowed" : "not allowed"));
      }
    }
  }
}

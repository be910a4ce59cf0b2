/*
 * Supplies a NexusProperties bean to the Spring context. It is active only when
 * "nexus.spring.only" is false or unset, the same condition placed on the jar filter that injects
 * it.
 */
package com.telralix.nexus.spring.application.classpath.walker;

import org.sonatype.nexus.spring.application.NexusProperties;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Deprecated(since = "4/1/2025", forRemoval = true)
@Configuration
@ConditionalOnProperty(value = "nexus.spring.only", havingValue = "false", matchIfMissing = true)
public class PrivateConfiguration
{
  @Bean
  public NexusProperties nexusProperties() {
    return new NexusProperties();
  }
}

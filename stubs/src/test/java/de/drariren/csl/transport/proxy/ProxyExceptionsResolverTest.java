package de.drariren.csl.transport.proxy;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class ProxyExceptionsResolverTest {

	@Test
	void hostsMatchingAnExceptionBypassTheProxy() {
		ProxyExceptionsResolver r = new ProxyExceptionsResolver();
		r.addProxyExceptions(List.of("*.example.org", " 10.* ", "LocalHost"));
		assertFalse(r.isProxyRequired("www.EXAMPLE.org"));
		assertFalse(r.isProxyRequired("10.1.2.3"));
		assertFalse(r.isProxyRequired("localhost"));
		assertTrue(r.isProxyRequired("example.org.other.net"));
		assertTrue(r.isProxyRequired("110.1.2.3"));
	}
}

/*
 * Stand-in for the annotation processor factory of the WLI plug-in com.bea.wli.ide.jpd, not
 * served by any registry: it claims no annotation, so it processes nothing.
 */
package com.bea.wli.ide.jpd;

import com.sun.mirror.apt.AnnotationProcessor;
import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.apt.AnnotationProcessorFactory;
import com.sun.mirror.apt.AnnotationProcessors;
import com.sun.mirror.declaration.AnnotationTypeDeclaration;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

public class JpdAnnotationProcessorFactory implements AnnotationProcessorFactory {

	public Collection<String> supportedOptions() {
		return Collections.emptySet();
	}

	public Collection<String> supportedAnnotationTypes() {
		return Collections.emptySet();
	}

	public AnnotationProcessor getProcessorFor(Set<AnnotationTypeDeclaration> declarations,
			AnnotationProcessorEnvironment env) {
		return AnnotationProcessors.NO_OP;
	}
}

/*
 * Tests the AST helper on a small source parsed at Java 5 level with modification recording on, so
 * edits can be checked through toString. The source holds a single-member annotation, a qualified
 * normal annotation on a two-fragment field, a marker, a method with a syntax error, an annotated
 * inner class and a second top-level type. A third test builds a Java project in a headless
 * Eclipse and checks how placeholders in annotation processor options are resolved.
 */
package com.bea.ide.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import headless.HeadlessEclipse;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.apt.core.util.AptConfig;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ArrayType;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.junit.Test;

import com.sun.mirror.apt.AnnotationProcessorEnvironment;

public class ASTUtilTest {

	/**
	 * broken gives getProblems an error to find, and class B checks that the first top-level type
	 * is the one answered.
	 */
	private static final String SOURCE = "package p;\n"
			+ "public class A {\n"
			+ "	@Single(\"x\") private static int f;\n"
			+ "	@q.Normal(name = \"n\", flag = true) String g, h;\n"
			+ "	@Marker void m() {}\n"
			+ "	void broken() { int i = ; }\n"
			+ "	@Tag class Inner {}\n"
			+ "}\n"
			+ "class B {}\n";

	private static CompilationUnit parse(String source) {
		// JLS3 is the AST level that models Java 5 annotations.
		ASTParser parser = ASTParser.newParser(AST.JLS3);
		parser.setSource(source.toCharArray());
		Map<String, String> options = JavaCore.getOptions();
		// Annotations need source level 1.5; the options start from JavaCore's defaults and are
		// raised to that level.
		JavaCore.setComplianceOptions(JavaCore.VERSION_1_5, options);
		parser.setCompilerOptions(options);
		CompilationUnit cu = (CompilationUnit) parser.createAST(null);
		// recordModifications must be called before any change so later edits are tracked on this
		// unit.
		cu.recordModifications();
		return cu;
	}

	@Test
	public void editsAnnotations() throws Exception {
		CompilationUnit cu = parse(SOURCE);
		TypeDeclaration a = ASTUtil.findTypeDecl(cu);
		assertEquals("A", a.getName().getIdentifier());
		assertEquals("Inner", ASTUtil.findTypeDecl(a, "Inner").getName().getIdentifier());
		assertNull(ASTUtil.findTypeDecl(a, "None"));
		FieldDeclaration f = ASTUtil.findFieldDecl(a, "f");
		// Looking up h finds the declaration it shares with g, hence two fragments.
		FieldDeclaration g = ASTUtil.findFieldDecl(a, "h");
		assertEquals(2, g.fragments().size());
		assertNull(ASTUtil.findFieldDecl(a, "zz"));

		// single-member and normal annotations, found by the name as written
		assertEquals("x", ASTUtil.getAnnotationValue(f, "Single", "value"));
		assertNull(ASTUtil.getAnnotationValue(f, "Single", "other"));
		// Names match as written in the source, so the short name does not find @q.Normal.
		assertNull(ASTUtil.findAnnotation(g, "Normal"));
		NormalAnnotation normal = (NormalAnnotation) ASTUtil.findAnnotation(g, "q.Normal");
		assertEquals("n", ASTUtil.getAttributeValue(normal, "name"));
		assertNull(ASTUtil.getAnnotationValue(g, "Missing", "name"));
		assertSame(normal, ASTUtil.findOrCreateNormalAnnotation(g, "q.Normal"));

		// The single-member annotation is converted in place, keeping its value under the
		// attribute value; the modifier count stays at three: the annotation, private and static.
		NormalAnnotation single = ASTUtil.findOrCreateNormalAnnotation(f, "Single");
		assertEquals("x", ASTUtil.getAnnotationValue(single, "value"));
		assertEquals(3, f.modifiers().size());
		assertSame(single, ASTUtil.findAnnotation(f, "Single"));

		// A value with CRLF breaks is stored as a concatenation of one string literal per line,
		// and reading it back joins the parts with no separator.
		ASTUtil.addOrUpdateAnnotationValue(normal, "name", "one\r\ntwo\r\nthree");
		assertTrue(ASTUtil.findMemberValuePair(normal, "name").getValue() instanceof InfixExpression);
		assertEquals("onetwothree", ASTUtil.getAnnotationValue(normal, "name"));
		ASTUtil.addOrUpdateBooleanAnnotation(normal, "flag", false);
		ASTUtil.addOrUpdateAnnotation(normal, "kind", "Kind.FAST");
		// kind holds a name, not a string literal, so the string reader answers null.
		assertNull(ASTUtil.getAnnotationValue(normal, "kind"));
		// flag is rewritten in place and kind is appended, so attribute order is kept.
		assertEquals("@q.Normal(name=\"one\" + \"two\" + \"three\",flag=false,kind=Kind.FAST)", normal.toString());
		ASTUtil.removeAnnotationAttributeIfExists(normal, "kind");
		// Removing an attribute that is absent changes nothing.
		ASTUtil.removeAnnotationAttributeIfExists(normal, "none");
		assertNull(ASTUtil.findMemberValuePair(normal, "kind"));
		assertEquals(2, normal.values().size());

		MethodDeclaration m = a.getMethods()[0];
		ASTUtil.removeAnnotationIfExists(m, "Marker");
		ASTUtil.addMarkerAnnotation(m, "Deprecated");
		ASTUtil.addAnnotation(m, "Doc", "text", "hi");
		ASTUtil.addNormalAnnotation(m, "Empty");
		// Each add puts its annotation at the front of the modifiers, so the last one added prints
		// first.
		assertEquals("@Empty() @Doc(text=\"hi\") @Deprecated void m(){\n}\n", m.toString());
	}

	@Test
	public void buildsAndReadsTypesAndExpressions() throws Exception {
		CompilationUnit cu = parse(SOURCE);
		AST ast = cu.getAST();
		TypeDeclaration a = ASTUtil.findTypeDecl(cu);
		assertEquals("a.b.C", ASTUtil.makeName(ast, "a.b.C").getFullyQualifiedName());
		assertTrue(ASTUtil.makeType(ast, "int").isPrimitiveType());
		// Each bracket pair in the name adds one array dimension.
		ArrayType array = (ArrayType) ASTUtil.makeType(ast, "java.lang.String[][]");
		assertEquals(2, array.getDimensions());
		assertEquals("java.lang.String", ASTUtil.extractTypeName(array.getElementType()));
		// A null type gives an empty name.
		assertEquals("", ASTUtil.extractTypeName(null));
		assertEquals("long[] x", ASTUtil.createSingleVariableDeclaration(ast, "x", "long[]").toString());
		assertEquals("1 + n", ASTUtil.createExpressionAstNode("1 + n", ast).toString());
		// Text that is not a valid expression answers null instead of a node.
		assertNull(ASTUtil.createExpressionAstNode("class {", ast));
		// A concatenation with a non-string operand has no single string value.
		assertNull(ASTUtil.getStringValue(ASTUtil.createExpressionAstNode("\"a\" + 1", ast)));

		FieldDeclaration f = ASTUtil.findFieldDecl(a, "f");
		ASTUtil.removeModifier(f.modifiers(), Modifier.ModifierKeyword.STATIC_KEYWORD);
		// Only private remains once static is removed; the annotation does not count toward
		// getModifiers.
		assertEquals(Modifier.PRIVATE, f.getModifiers());
		assertEquals("Inner", ASTUtil.findAnnotatedTypeDecl(a, "Tag").getName().getIdentifier());
		// Single marks a field, not a type, so no type declaration matches.
		assertNull(ASTUtil.findAnnotatedTypeDecl(a, "Single"));
		assertSame(f, ASTUtil.findAnnotatedField(a, ASTUtil.makeType(ast, "int"), "Single"));
		// The field type must match as well: int finds f, long finds nothing.
		assertNull(ASTUtil.findAnnotatedField(a, ASTUtil.makeType(ast, "long"), "Single"));
		assertTrue(ASTUtil.hasAnnotation("q.Normal", ASTUtil.findFieldDecl(a, "g").modifiers()));
		assertFalse(ASTUtil.hasAnnotation("Normal", ASTUtil.findFieldDecl(a, "g").modifiers()));

		MethodDeclaration[] methods = a.getMethods();
		assertEquals(0, ASTUtil.getProblems(methods[0]).size());
		assertFalse(ASTUtil.getProblems(methods[1]).isEmpty());
		// A node detached from any compilation unit has no problems to report.
		assertEquals(0, ASTUtil.getProblems(ast.newSimpleName("detached")).size());
	}

	@Test
	public void aptEnvironmentResolvesOptions() throws Exception {
		HeadlessEclipse.start();
		IProject other = ResourceUtil.createWorkspaceProject("AptOther");
		IProject project = ResourceUtil.createWorkspaceProject("Apt");
		IJavaProject javaProject = ResourceUtil.ensureJavaProject(project, true);
		ICompilationUnit unit = javaProject.getPackageFragmentRoot(project.getFolder("src")).createPackageFragment("p", true, null)
				.createCompilationUnit("A.java", "package p;\npublic class A {}\n", true, null);
		// Classpath variable that resolves the %APT_LIBS% placeholder below.
		JavaCore.setClasspathVariable("APT_LIBS", new Path("/opt/libs"), null);
		// Placeholder forms under test: %ROOT% followed by a project name maps to that project's
		// location, %PROJECT.DIR% to this project's location and %NAME% to a classpath variable;
		// ones that cannot be resolved stay as written.
		AptConfig.addProcessorOption(javaProject, "root", "%ROOT%/AptOther/sub/file");
		AptConfig.addProcessorOption(javaProject, "missing", "%ROOT%/NoSuchProject/file");
		AptConfig.addProcessorOption(javaProject, "dir", "%PROJECT.DIR%/gen");
		AptConfig.addProcessorOption(javaProject, "var", "%APT_LIBS%/x.jar");
		AptConfig.addProcessorOption(javaProject, "unknown", "%NO_VAR%/x.jar");
		AptConfig.addProcessorOption(javaProject, "plain", "value");
		AptConfig.addProcessorOption(javaProject, "flag", null);

		AnnotationProcessorEnvironment env = ASTUtil.getAPTEnvironmentWithOptions(unit);
		Map<String, String> options = env.getOptions();
		assertEquals(other.getLocation().append("sub/file").toOSString(), options.get("root"));
		assertEquals("%ROOT%/NoSuchProject/file", options.get("missing"));
		assertEquals(project.getLocation().append("gen").toOSString(), options.get("dir"));
		assertEquals("/opt/libs/x.jar", options.get("var"));
		assertEquals("%NO_VAR%/x.jar", options.get("unknown"));
		assertEquals("value", options.get("plain"));
		// Options also appear in command-line form as -Akey=value keys with empty values, and a
		// null-valued option as a bare -Akey.
		assertEquals("", options.get("-Adir=" + project.getLocation().append("gen").toOSString()));
		assertTrue(options.containsKey("-Aflag"));
		// The environment flags itself with IsBaseProcessorEnv set to true.
		assertEquals("true", options.get("IsBaseProcessorEnv"));
		// Types from the unit's own project resolve through the environment.
		assertNotNull(env.getTypeDeclaration("p.A"));
	}
}

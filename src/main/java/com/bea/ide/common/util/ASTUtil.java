/*
 * Static helpers for reading and editing Eclipse JDT DOM trees: locating public types, member
 * types, fields and annotations, and adding, replacing or removing annotations and their attribute
 * values. Annotation lookups compare names by resolved binding where one exists, and by the name
 * as written in source. Builders turn strings into AST nodes: dotted text into names and types,
 * and CRLF-separated text into concatenated string literals. Expression source is parsed and
 * copied into the caller's AST. It also collects compiler problems overlapping a node, and wraps
 * an APT environment so its options come from the project's processor options with %ROOT%,
 * %PROJECT.DIR% and classpath-variable path prefixes expanded.
 */
package com.bea.ide.common.util;

import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.apt.AnnotationProcessorListener;
import com.sun.mirror.apt.Filer;
import com.sun.mirror.apt.Messager;
import com.sun.mirror.declaration.AnnotationTypeDeclaration;
import com.sun.mirror.declaration.Declaration;
import com.sun.mirror.declaration.PackageDeclaration;
import com.sun.mirror.util.Declarations;
import com.sun.mirror.util.Types;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.apt.core.env.EnvironmentFactory;
import org.eclipse.jdt.apt.core.util.AptConfig;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTMatcher;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IAnnotationBinding;
import org.eclipse.jdt.core.dom.IExtendedModifier;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.MarkerAnnotation;
import org.eclipse.jdt.core.dom.MemberValuePair;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.PrimitiveType;
import org.eclipse.jdt.core.dom.QualifiedType;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.SingleMemberAnnotation;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Every member is static and the only fields are constants, so calls share no state.
 */
@SuppressWarnings("unused")
public class ASTUtil {

	/**
	 * Matches values whose first path segment is a %NAME% token: a percent sign, one or more
	 * characters other than %, /, \ or space, a closing %, then anything, e.g. %ROOT%/proj/src.
	 */
	private static final String PATHVAR_TOKEN = "^%[^%/\\\\ ]+%.*";
	/**
	 * These two tokens are expanded directly by resolveVarPath; any other %NAME% prefix is looked
	 * up as a classpath variable.
	 */
	private static final String PATHVAR_ROOT = "%ROOT%";
	private static final String PATHVAR_PROJECTROOT = "%PROJECT.DIR%";
	
	/**
	 * Returns the first top-level TypeDeclaration carrying the public modifier, or null; enums and
	 * annotation types are separate node classes and so are never returned.
	 */
	public static TypeDeclaration findTypeDecl(CompilationUnit cu) {
		if(cu == null) {
			return null;
		}
		
		for(Object element : cu.types()) {
			if(element instanceof TypeDeclaration) {
				TypeDeclaration decl = (TypeDeclaration) element;
				if((decl.getModifiers() & Modifier.PUBLIC) != 0) {
					return decl;
				}
			}
		}
		return null;
	}

	/**
	 * Searches only the direct member types of type by simple identifier, not deeper nesting; the
	 * first match wins.
	 */
	public static TypeDeclaration findTypeDecl(TypeDeclaration type, String name) {
		for(TypeDeclaration innerType : type.getTypes()) {
			if(innerType.getName().getIdentifier().equals(name)) {
				return innerType;
			}
		}
		return null;
	}

	/**
	 * Returns the whole declaration holding the named fragment, so for int a, b; a search for b
	 * yields the declaration that also declares a.
	 */
	public static FieldDeclaration findFieldDecl(TypeDeclaration type, String fieldName) {
		for(Object node : type.bodyDeclarations()) {
			if(node instanceof FieldDeclaration) {
				FieldDeclaration field = (FieldDeclaration) node;
				for(Object fragment : field.fragments()) {
					if(fragment instanceof VariableDeclarationFragment) {
						VariableDeclarationFragment vdf = (VariableDeclarationFragment) fragment;
						if(fieldName.equals(vdf.getName().getIdentifier())) {
							return field;
						}						
					}
				}
			}
		}
		
		return null;
	}

	
	/**
	 * Inserts at index 0 so the annotation precedes keyword modifiers; an existing annotation of
	 * the same name is not checked for, so callers wanting one copy use
	 * findOrCreateNormalAnnotation.
	 */
	public static NormalAnnotation addNormalAnnotation(BodyDeclaration existingNode, String name) {
		AST ast = existingNode.getAST();
		NormalAnnotation annotation = ast.newNormalAnnotation();
		annotation.setTypeName(ast.newName(name));
		existingNode.modifiers().add(0,annotation);
		return annotation;
	}


	public static MarkerAnnotation addMarkerAnnotation(BodyDeclaration existingDecl, String annotationName) {
		AST ast = existingDecl.getAST();
		MarkerAnnotation annotation = ast.newMarkerAnnotation();
		annotation.setTypeName(ast.newName(annotationName));			
		existingDecl.modifiers().add(0,annotation);
		return annotation;
	}

	/**
	 * Removes only the first annotation findAnnotation matches; a repeated annotation keeps its
	 * later copies.
	 */
	public static void removeAnnotationIfExists( BodyDeclaration memberDecl, String name) {
		Annotation annotation = findAnnotation(memberDecl,name);
        if(annotation != null) {
        	memberDecl.modifiers().remove(annotation);
        }		
	}

	/**
	 * The type string goes through makeType, so forms such as "int[]" or "java.util.List" are
	 * accepted.
	 */
	public static SingleVariableDeclaration createSingleVariableDeclaration(AST ast, String name, String type) {
		SingleVariableDeclaration svd = ast.newSingleVariableDeclaration();
		svd.setName(ast.newSimpleName(name));
		svd.setType(makeType(ast,type));
		return svd;
	}

	public static void removeAnnotationAttributeIfExists(NormalAnnotation normalAnnotation, String attrName) {
		MemberValuePair mvp = findMemberValuePair(normalAnnotation,attrName);
		if(mvp != null) {
			normalAnnotation.values().remove(mvp);
		}
	}

	/**
	 * Compares each pair's simple identifier and returns the first match in source order, or null.
	 */
	public static MemberValuePair findMemberValuePair(NormalAnnotation normalAnnotation, String attrName) {
		for(Object element : normalAnnotation.values()) {
			MemberValuePair mvp = (MemberValuePair) element;
			if(attrName.equals(mvp.getName().getIdentifier())) {
				return mvp;
			}
		}
		return null;
	}

	/**
	 * A new annotation is always added, even if the declaration already carries one of that name.
	 */
	public static void addAnnotation(BodyDeclaration existingNode,
			String annotationName, String attributeName, String attributeValue) {
		NormalAnnotation annotation = addNormalAnnotation(existingNode,annotationName);
		addOrUpdateAnnotationValue(annotation, attributeName, attributeValue);
	}

	/**
	 * Removing any existing pair first keeps the attribute unique; the replacement is appended at
	 * the end of the value list.
	 */
	public static void addOrUpdateAnnotationValue(NormalAnnotation annotation, String attrName, String value) {
		removeAnnotationAttributeIfExists(annotation,attrName);
		AST ast = annotation.getAST();
        // A null value is written as an empty string literal.
        Expression expression = makeStringValueExpression(ast,(value == null) ? "" : value);
        MemberValuePair mvp = ast.newMemberValuePair();
        mvp.setName(ast.newSimpleName(attrName));
        mvp.setValue(expression);
		annotation.values().add(mvp);
	}

	/**
	 * Here value becomes a name expression through ast.newName, e.g. "Kind.FIELD" gives the
	 * unquoted qualified name Kind.FIELD rather than a string literal.
	 */
	public static void addOrUpdateAnnotation(NormalAnnotation annotation, String attrName, String value) {
		removeAnnotationAttributeIfExists(annotation,attrName);
		AST ast = annotation.getAST();
        Expression expression = ast.newName(value);
        MemberValuePair mvp = ast.newMemberValuePair();
        mvp.setName(ast.newSimpleName(attrName));
        mvp.setValue(expression);
		annotation.values().add(mvp);
	}
	
	/**
	 * Same replace-then-append order as addOrUpdateAnnotationValue, storing a true or false
	 * literal.
	 */
	public static void addOrUpdateBooleanAnnotation(NormalAnnotation annotation,
			String attrName, boolean value) {
		removeAnnotationAttributeIfExists(annotation,attrName);
		AST ast = annotation.getAST();
        Expression expression = ast.newBooleanLiteral(value);
        MemberValuePair mvp = ast.newMemberValuePair();
        mvp.setName(ast.newSimpleName(attrName));
        mvp.setValue(expression);
		annotation.values().add(mvp);
	}

	public static Expression makeStringValueExpression(AST ast, String value) {
		// Splitting on CRLF with limit -1 keeps trailing empty pieces, so "a\r\n" yields literals
		// "a" and "" rather than just "a". The CRLF separators themselves go into no literal.
		String[] split = value.split("\r\n", -1);
		StringLiteral[] literals = new StringLiteral[split.length];
		for(int i=0;i<split.length;i++) {
			literals[i] = ast.newStringLiteral();
			literals[i].setLiteralValue(split[i]);
		}
		
		// Text without CRLF, including the empty string, becomes one plain literal.
		if(literals.length == 1) {
		  return literals[0];
		}
		
		// For "a\r\nb\r\nc" the left operand is "a", the right "b", and "c" goes to the extended
		// operands, so any number of pieces needs only one infix node.
		InfixExpression expr = ast.newInfixExpression();
		expr.setLeftOperand(literals[0]);
		expr.setRightOperand(literals[1]);
		for(int i=2;i<literals.length;i++) {
			expr.extendedOperands().add(literals[i]);
		}
		return expr;
	}

	public static Annotation findAnnotation(BodyDeclaration bodyDeclaration,
			String annotationName) {
		if(bodyDeclaration == null) return null;
		for(Object element : bodyDeclaration.modifiers()) {
			if(element instanceof Annotation) {
				Annotation annotation = (Annotation) element;
				String result = null;
				//handle the case where the name is an alias
				//created via an import.
				IAnnotationBinding binding = annotation.resolveAnnotationBinding();
				// Bindings exist only when the tree was parsed with binding resolution; without
				// one, result stays null and only the written name can match.
				if(binding != null) {
					ITypeBinding tbinding = binding.getAnnotationType();
					if(tbinding != null) {
					   result = tbinding.getQualifiedName();
					}
				}
				// Either comparison suffices: an @Foo imported from p.Foo matches "p.Foo" through
				// its binding and "Foo" through the name as written.
				if(annotationName.equals(result)
						||
				   annotationName.equals(annotation.getTypeName().getFullyQualifiedName())) {
					return annotation;
				}
			}
		}
		return null;
	}

		/**
		 * Builds a left-nested name, e.g. "a.b.c" becomes QualifiedName(QualifiedName(a, b), c); a
		 * string without dots gives a SimpleName.
		 */
		public static Name makeName(AST ast, String string) {
			String[] split = string.split("\\.");
			Name result = null;
			for(int i=0;i<split.length;i++) {
				SimpleName name = ast.newSimpleName(split[i]);
				if(result == null) {
					result = name;
				} else {
					result = ast.newQualifiedName(result,name);
				}
			}
			return result;
		}

		/**
		 * Example: "int[][]" has base "int", which has a primitive code, and two '[' characters,
		 * giving a two-dimensional int array type; "java.util.Map" has no code and becomes a
		 * SimpleType over a qualified name.
		 */
		public static Type makeType(AST ast, String string) {
			Type result = null;
			String baseTypeName = getBaseTypeName(string);
			PrimitiveType.Code code = PrimitiveType.toCode(baseTypeName);
			if(code != null) {
				result = ast.newPrimitiveType(code);
			} else {
				result = ast.newSimpleType(makeName(ast,baseTypeName));
			}
			
			int dims = getDimensions(string);
			if(dims > 0) {
				result = ast.newArrayType(result,dims);
			}
			return result;
		}

		/**
		 * Counts every '[' character in the string, one per array dimension.
		 */
		private static int getDimensions(String string) {
			int index = -1;
			int count = 0;
			while((index = string.indexOf('[',index+1)) >= 0 ) {
				count++;
			}
			return count;
		}

		/**
		 * Text before the first '[' is trimmed; a string with no '[' is returned untrimmed.
		 */
		private static String getBaseTypeName(String string) {
			int index = string.indexOf('[');
			if(index > -1) {
				return string.substring(0,index).trim();
			}
			return string;
		}

		public static Expression createExpressionAstNode(String value, AST ast) {
			ASTParser parser = ASTParser.newParser(AST.JLS3);
	    	parser.setKind(ASTParser.K_EXPRESSION);            
			parser.setSource(value.toCharArray());
	        ASTNode result = parser.createAST(null);
	        // A COMPILATION_UNIT result is taken as a failed expression parse and gives null.
	        // Otherwise the expression is deep-copied into ast, because the parser built it in its
	        // own AST and JDT does not allow nodes of one AST inside another.
	        if(result.getNodeType() == ASTNode.COMPILATION_UNIT)  {
               return null;
	        } else {
	        	return (Expression) ASTNode.copySubtree(ast,result);
	        }			
		}
		
		/**
		 * Returns text only for a string literal or an infix chain whose operands are all string
		 * literals, joined in order, e.g. "a" + "b" gives ab; anything else gives null. Text built
		 * by makeStringValueExpression from "a\r\nb" comes back as ab.
		 */
		public static String getStringValue(Expression expr) {
			if(expr == null) return null;
			if(expr instanceof StringLiteral) {
				return ((StringLiteral)expr).getLiteralValue();
			}
			if(expr instanceof InfixExpression) {
	        	Collection<Expression> operands = new ArrayList<Expression>();
	        	StringBuffer buf = new StringBuffer();
	        	InfixExpression infix = ((InfixExpression)expr);
	        	operands.add(infix.getLeftOperand());
	        	operands.add(infix.getRightOperand());
	        	operands.addAll(infix.extendedOperands());
	        	
	            for(Expression operand : operands) {
	               if(!(operand instanceof StringLiteral)) {
	                 return null;
	               }
	               StringLiteral lit = (StringLiteral) operand;
	               buf.append(lit.getLiteralValue());
	            }
	            return buf.toString();
			}
			return null;
		}

		public static NormalAnnotation findOrCreateNormalAnnotation(
				BodyDeclaration decl, String annotationName) {
			Annotation existingAnnotation = findAnnotation(decl,annotationName);
			if( existingAnnotation != null && existingAnnotation.isNormalAnnotation()) {
				return (NormalAnnotation)existingAnnotation;
			}
			
			//may be an existing single member annotation. want
			//to migrate that if possible.
			NormalAnnotation result = addNormalAnnotation(decl,annotationName);
			if(existingAnnotation != null) {
			  if(existingAnnotation.isSingleMemberAnnotation()) {
				  Expression value = ((SingleMemberAnnotation)existingAnnotation).getValue();
				  if(value != null) {
					  AST ast = decl.getAST();
					  // The value is copied because a node may have only one parent, and the
					  // original still belongs to the annotation about to be removed.
					  Expression valueCopy = (Expression) ASTNode.copySubtree(ast,value);
					  
					  MemberValuePair pair = ast.newMemberValuePair();
					  pair.setName(ast.newSimpleName("value"));
					  pair.setValue(valueCopy);
					  result.values().add(pair);
				  }
			  }
			  decl.modifiers().remove(existingAnnotation);
			}
			return result;
		}

		/**
		 * A resolved binding's qualified name is preferred, e.g. java.util.List for a type written
		 * List. A null type gives "", while an unresolved type that is not simple, qualified or
		 * primitive gives null.
		 */
		public static String extractTypeName(Type ret) {
			String result = null;
			if(ret == null) {
				return "";
			}
			
			ITypeBinding binding = ret.resolveBinding();
			if(binding != null) {
				result = binding.getQualifiedName();
			} else if(ret.isSimpleType()) {
				result = ((SimpleType) ret).getName().getFullyQualifiedName();
			} else if(ret.isQualifiedType()){
				result = ((QualifiedType) ret).getName().getFullyQualifiedName();
			} else if(ret.isPrimitiveType()) {
				// The code's text is the keyword itself, e.g. int.
				result = ((PrimitiveType) ret).getPrimitiveTypeCode().toString();
			}
			return result;
		}

		/**
		 * Marker annotations, single-member annotations asked for anything but "value", and values
		 * that are not string literals all give null.
		 */
		public static String getAnnotationValue(Annotation annotation, String attrName) {
			if(annotation == null) return null;
			
			if(annotation.isNormalAnnotation()) {
				List<MemberValuePair> values = ((NormalAnnotation)annotation).values();
				for(MemberValuePair value : values) {
					if(attrName.equals(value.getName().getIdentifier())) {
						 return getStringValue(value.getValue());
					}
				}
			} else if(annotation.isSingleMemberAnnotation() && "value".equals(attrName)) {
				return getStringValue(((SingleMemberAnnotation)annotation).getValue());
			}
			return null;
		}

		public static String getAnnotationValue(BodyDeclaration existingNode,
				String annotationName, String attr) {
			return getAnnotationValue(findAnnotation(existingNode, annotationName),attr);
		}

		public static String getAttributeValue(Annotation annotation, String attr) {
			return getAnnotationValue(annotation,attr);
		}

		/**
		 * Removes every keyword modifier equal to key through the iterator, so the list can shrink
		 * during the loop; annotations in the same list are passed over.
		 */
		public static void removeModifier(List nodes, Modifier.ModifierKeyword key) {
			Iterator iter = nodes.iterator();
			while(iter.hasNext()) {
				IExtendedModifier node = (IExtendedModifier) iter.next();
				if(node.isModifier() && ((Modifier)node).getKeyword() == key) {
					iter.remove();
				}
			}
		}

		/**
		 * For start <= end the two tests reduce to the problem starting at or before end and
		 * ending at or after start, i.e. overlapping [start, end]; a node spanning 10-20 picks up
		 * a problem at 18-25 but not one at 21-30.
		 */
		private static List<IProblem> problemsInRange(CompilationUnit cu, int start, int end) {
			List<IProblem> list = new ArrayList<IProblem>();
			for(IProblem problem : cu.getProblems()) {
				if(start >= problem.getSourceStart() || end >= problem.getSourceStart()) {
					if(start <= problem.getSourceEnd() || end <= problem.getSourceEnd()) {
						list.add(problem);
					}
				}
			}
			return list;
		}

		/**
		 * Walks parent links upward; a node not attached to a compilation unit gives null.
		 */
		private static CompilationUnit findCompilationUnit(ASTNode node) {
			ASTNode current = node;
			while(!(current instanceof CompilationUnit)) {
				current = current.getParent();
				if(current == null) {
					break;
				}
			}
			return (current instanceof CompilationUnit) ? (CompilationUnit) current : null;
		}

		public static List<IProblem> getProblems(ASTNode node) {
			CompilationUnit cu = findCompilationUnit(node);
			if(cu == null) {
				return Collections.emptyList();
			}
			// Detached nodes get an empty list; otherwise the range runs from the node's start to
			// start plus length, e.g. start 100 and length 20 give 100-120.
			return problemsInRange(cu,node.getStartPosition(), node.getStartPosition() + node.getLength());
		}

		public static TypeDeclaration findAnnotatedTypeDecl(
				TypeDeclaration parent, String annotation) {
			for(TypeDeclaration child : parent.getTypes()) {
				if(hasAnnotation(annotation,child.modifiers())) {
					return child;
				}
			}
			return null;
		}

		/**
		 * Unlike findAnnotation, the written name is checked only when no binding resolves, so
		 * with bindings the qualified name must be passed.
		 */
		public static boolean hasAnnotation(String annotation, List<IExtendedModifier> modifiers) {
			for(IExtendedModifier modifier : modifiers) {
				if(modifier.isAnnotation()) {
					Annotation annot = (Annotation) modifier;
					IAnnotationBinding binding = annot.resolveAnnotationBinding();
					if(binding != null) {
						ITypeBinding tbinding = binding.getAnnotationType();
						if(tbinding != null && tbinding.getQualifiedName().equals(annotation)) {
							return true;
						}
					} else {
						if(annot.getTypeName().getFullyQualifiedName().equals(annotation)) {
							return true;
						}
					}
				}
			}
			return false;
		}

		public static FieldDeclaration findAnnotatedField(TypeDeclaration parent,
				Type type, String annotation) {
			for(BodyDeclaration decl : (List<BodyDeclaration>)parent.bodyDeclarations()) {
				if(decl.getNodeType() == ASTNode.FIELD_DECLARATION) {
					FieldDeclaration fd = (FieldDeclaration)decl;
					if(hasAnnotation(annotation,fd.modifiers())) {
						// Types are compared structurally, so a field declared as List does not
						// match a java.util.List type node; the first field with both the
						// annotation and the type is returned.
						if(fd.getType().subtreeMatch(new ASTMatcher(), type)) {
							return fd;
						}
					}
				}
			}
			return null;
		}
		
	/**
	 * Get an AnnotationProcessorEnvironment populated with the options
	 * resolved for the JavaProject associated with the given ICompilationUnit
	 */
    public static AnnotationProcessorEnvironment getAPTEnvironmentWithOptions(final ICompilationUnit unit) {
		// The environment is fetched once per call; the wrapper delegates every method to it
		// except getOptions.
		final AnnotationProcessorEnvironment env 
			= EnvironmentFactory.getEnvironment(unit, unit.getJavaProject());
		return 	new AnnotationProcessorEnvironment() {
		
		public void removeListener(AnnotationProcessorListener listener) {
			env.removeListener(listener);
		}
		
		public Types getTypeUtils() {
			return env.getTypeUtils();
		}
		
		public Collection<com.sun.mirror.declaration.TypeDeclaration> getTypeDeclarations() {
			return env.getTypeDeclarations();
		}
		
		public com.sun.mirror.declaration.TypeDeclaration getTypeDeclaration(String name) {
			return env.getTypeDeclaration(name);
		}
		
		public Collection<com.sun.mirror.declaration.TypeDeclaration> getSpecifiedTypeDeclarations() {
			return env.getSpecifiedTypeDeclarations();
		}
		
		public PackageDeclaration getPackage(String name) {
			return env.getPackage(name);
		}
		
		public Map<String, String> getOptions() {
			// Options are recomputed from the project's processor settings on each call, with path
			// tokens expanded.
			return getResolvedOptions(unit.getJavaProject());
		}
		
		public Messager getMessager() {
			return env.getMessager();
		}
		
		public Filer getFiler() {
			return env.getFiler();
		}
		
		public Collection<Declaration> getDeclarationsAnnotatedWith(
				AnnotationTypeDeclaration anno) {
			return env.getDeclarationsAnnotatedWith(anno);
		}
		
		public Declarations getDeclarationUtils() {
			return env.getDeclarationUtils();
		}
		
		public void addListener(AnnotationProcessorListener listener) {
			env.addListener(listener);
		}};
    }

	//determines the option values resolved for the given java project
	private static final Map<String, String> getResolvedOptions(
	        IJavaProject project) {
		Map<String, String> options = AptConfig.getProcessorOptions(project);
		// Sized for up to two entries per option: the plain key and, for non-automatic options,
		// the -A form.
		Map<String, String> resolved = new HashMap<String, String>(
		        options.size() * 2);
		for (Map.Entry<String, String> entry : options.entrySet()) {
			String value = entry.getValue();
			String resolvedV = resolveVarPath(project, value);
			String key = entry.getKey();
			resolved.put(key, resolvedV);
			// E.g. option out with value %PROJECT.DIR%/gen stores out mapped to the expanded path
			// and also -Aout=<expanded path> mapped to ""; a null value gives just -Aout.
			if (!AptConfig.isAutomaticProcessorOption(key)) {
				String option = (resolvedV != null) ? "-A" + entry.getKey()
				        + "=" + resolvedV : "-A" + entry.getKey();
				resolved.put(option, "");
			}
		}
		// Put after the loop, so it overrides any processor option with the same key.
		resolved.put("IsBaseProcessorEnv", "true");
		return resolved;
	}

	private static final String resolveVarPath(IJavaProject project,
	        String value) {
		// Null stays null, and values without a leading %NAME% token are returned unchanged.
		if (value == null) return null;
		if (!value.matches(PATHVAR_TOKEN)) return value;

		IPath path = new Path(value);
		String segCurrent = path.segment(0);
		// For %ROOT%/proj/src the second segment names a workspace member, and the remaining
		// segments are appended to its file-system location; an unknown member leaves the value as
		// written.
		if (PATHVAR_ROOT.equals(segCurrent)) {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IResource r = workspace.getRoot().findMember(path.segment(1));
			if (r == null) {
				return value;
			} else {
				return r.getLocation().append(
				        path.removeFirstSegments(2)).toOSString();
			}
		} else if (project != null && PATHVAR_PROJECTROOT.equals(segCurrent)) {
			// %PROJECT.DIR% is replaced by the project's location; with a null project this branch
			// is skipped and the token is looked up as a classpath variable.
			return project.getProject().getLocation().append(
			        path.removeFirstSegments(1)).toOSString();
		} else {
			/**
			 * TODO: must confirm if the JDT implements this or if the webui
			 * version does within its getProcessorOptions implementation.
			 * For now, using the JDT call.
			 */
			IPath possible = JavaCore.getClasspathVariable(segCurrent
			        .substring(1, segCurrent.length() - 1));
			// The token's surrounding % signs are stripped to get the variable name, so
			// %LIB%/a.jar looks up LIB and appends a.jar; an undefined variable leaves the value
			// as written.
			if (possible != null) {
				return possible.append(path.removeFirstSegments(1))
				        .toOSString();
			}
			return value;
		}
	}
}

package es.telsania.raul.vgen.generation.java.nodes;

import es.telsania.raul.vgen.ast.member.Attribute;
import es.telsania.raul.vgen.ast.member.Child;
import es.telsania.raul.vgen.ast.member.Member;
import es.telsania.raul.vgen.ast.membertypes.ListType;
import es.telsania.raul.vgen.ast.phase.AttributesDeclaration;
import es.telsania.raul.vgen.ast.phase.Phase;
import es.telsania.raul.vgen.ast.symbol.Category;
import es.telsania.raul.vgen.ast.symbol.Symbol;
import es.telsania.raul.vgen.generation.common.CodeBuilders;
import es.telsania.raul.vgen.generation.common.CodeWriter;
import es.telsania.raul.vgen.generation.common.repositories.Repository;
import es.telsania.raul.vgen.generation.common.tasks.RepositoryWriteTask;
import es.telsania.raul.vgen.generation.java.modelextension.MemberExtension;
import es.telsania.raul.vgen.generation.java.packagemapper.PackageMapper;
import es.telsania.raul.vgen.generation.java.usercode.UserCode;
import es.telsania.raul.vgen.generation.java.usercode.UserCodeParser;
import es.telsania.raul.vgen.notifications.NotificationException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Base class for all code generators which create Java classes for nodes. Can
 * generate code based on classes or interfaces.
 */
public abstract class NodeGenerationTask extends RepositoryWriteTask {
    /**
     * Constructs a class instance using a package mapper and a code repository.
     *
     * @param packager   the package mapper
     * @param repository the repository to retrieve and store files
     */
    protected NodeGenerationTask(PackageMapper packager, Repository repository) {
        // The repository given here is where the user code of existing files is read from and
        // where generated files are written to.
        super(repository);
        this.packager = packager;
    }

    /**
     * Generates a java class file for a symbol.
     *
     * @param className the class name to generate
     * @param symbol    the symbol to generate the class for
     * @throws NotificationException if any error of notification severity happens
     *                               during the generation
     */
    protected void generateFileFor(String className, Symbol symbol)
            throws NotificationException {
        // User code is parsed from the same package and class name the file is written under, and
        // before createJavaFile runs, so the lambda below can put it back into the regenerated
        // source.
        var codeParser = new UserCodeParser();
        var usercode = codeParser.getUserCode(packager.packageFor(symbol), className, getRepository());
        createJavaFile(
                packager.packageFor(symbol), className, out -> writeCode(className, symbol, usercode, out));
    }

    /**
     * Writes the actual code for a java source file.
     *
     * @param className the class name to generate
     * @param symbol    the symbol to generate code for
     * @param usercode  the usercode to include in the class
     * @param out       the output where to write the source code
     */
    protected void writeCode(
            String className, Symbol symbol, UserCode usercode, CodeWriter out) {
        out.println("package %s;", 2, packager.packageFor(symbol));
        // A class may be needed by several members; distinct keeps each import line to one
        // occurrence.
        doGetImports(symbol)
                .distinct()
                .map(importedClass -> "import %s;".formatted(importedClass))
                .forEach(out::println);
        out.newLine();
        // User declarations go after the generated imports and before the type comment, so they
        // sit at file level and outside the class body.
        out.println(usercode.declarations());
        out.newLine();
        doGenerateClassComment(symbol, out);
        doGenerateTypeDeclaration(symbol, className, out);
        out.println(" {", 2);

        // Only members the first parent does not declare are emitted; those it does are inherited.
        // If the first parent has "name" and the symbol has "name" and "value", only "value" gets
        // a field and accessors here.
        var childrenToImplement = getMembersNotInParent(symbol, Symbol::allChildren);
        var attributesToImplement = getMembersNotInParent(symbol, Symbol::allAttributes);

        doGeneratePrivateVariables(childrenToImplement, attributesToImplement, out);
        out.newLine();
        doGenerateConstructors(symbol, className, out);
        out.newLine();
        // Children are grouped by the parent that declares them, and each group is headed by a
        // comment with that parent's abstract rule.
        CodeBuilders.buildChildrenByParent(childrenToImplement.stream(),
                child -> out
                        .println(
                                "    // ----------------------------------\n    // %s\n",
                                child.getAbstractRule(true)),
                member -> generateGetterAndSetter(member, out));
        // Attributes are grouped by phase, after all children, so the child accessors always come
        // first.
        CodeBuilders.buildAttributesByPhase(attributesToImplement.stream(),
                member -> generateGetterAndSetter(member, out), out);

        // Extra methods go after the accessors and before the user members, so user code always
        // closes the class body.
        doWriteExtraMethods(symbol, out);

        out.newLine();
        out.println(usercode.members());
        out.println("}");
    }

    /**
     * Gets the imports to be included at the beginning of the file.
     *
     * @param symbol the symbols to gather the imports for
     * @return the list of imports
     */
    protected abstract Stream<String> doGetImports(Symbol symbol);

    /**
     * Generates a class comment describing the node.
     *
     * @param symbol the symbol to include in the comment
     * @param out    the output to where to write the code to
     */
    protected abstract void doGenerateClassComment(Symbol symbol, CodeWriter out);

    /**
     * Generates the class or interface declaration.
     *
     * @param symbol    the symbol to use for the declaration
     * @param className the name of the class
     * @param out       the output to where to write the code to
     */
    protected abstract void doGenerateTypeDeclaration(
            Symbol symbol, String className, CodeWriter out);

    /**
     * Generates the class constructors.
     *
     * @param symbol    the symbol to generate the constructors for
     * @param className the name of the generated class
     * @param out       the output to where to write the code to
     */
    protected abstract void doGenerateConstructors(Symbol symbol, String className, CodeWriter out);

    /**
     * Writes methods other than getters and setters for the class. Does nothing by
     * default.
     *
     * @param symbol the symbol with the declaration the node has
     * @param out    the output to where to write the code to
     */
    protected void doWriteExtraMethods(Symbol symbol, CodeWriter out) {
    }

    /**
     * Generates the private variables for the class.
     *
     * @param childrenToImplement   the childrens to generate setters for
     * @param attributesToImplement the attributes to generate setters for
     * @param out                   the output to where to write the code to
     */
    protected abstract void doGeneratePrivateVariables(
            List<Child> childrenToImplement, List<Attribute> attributesToImplement, CodeWriter out);

    /**
     * Generates setter and getter methods for the member.
     *
     * @param member the member to generate the methods for
     * @param out    the output to where to write the code to
     */
    protected void generateGetterAndSetter(Member member, CodeWriter out) {
        var memberType = member instanceof Child ? "Child" : "Attribute";
        out.tab("// %s '%s' %n", memberType, member.getAbstractDeclaration(true));
        doGenerateSetterMethod(member, out);
        doGenerateGetterMethod(member, out);
        // Only list-typed members get a stream getter; the value getter and setter are written for
        // every member.
        if (member.getType() instanceof ListType) {
            doGenerateStreamGetterMethod(member, out);
        }
        out.newLine();
    }

    /**
     * Generates the setter method for a given member.
     *
     * @param member the member to generate the setter for
     * @param out    the output to where to write the code to
     */
    protected abstract void doGenerateSetterMethod(Member member, CodeWriter out);

    /**
     * Generates the value getter method for a given member.
     *
     * @param member the member to generate the getter for
     * @param out    the output to where to write the code to
     */
    protected abstract void doGenerateGetterMethod(Member member, CodeWriter out);

    /**
     * Generates the stream getter method for a given list member.
     *
     * @param member the member to generate the getter for
     * @param out    the output to where to write the code to
     */
    protected abstract void doGenerateStreamGetterMethod(Member member, CodeWriter out);

    /**
     * Creates information of the signature of the setter for a member.
     *
     * @param member the member to write the setter for
     * @return information of the signature
     */
    protected SetterSignatureInfo createSetterSignatureInfo(Member member) {
        // The same name is used in the signature and returned alone, so implementations can use it
        // in a body that assigns the field. If setterName yields "setValue" for an int member
        // "value", the signature is "public void setValue(int value)".
        var parameterName = parameterName(member);
        return new SetterSignatureInfo(
                "public void %1$s(%2$s %3$s)".formatted(
                        MemberExtension.setterName(member), member.getJavaType(), parameterName),
                parameterName);
    }

    /**
     * Creates the signature of the getter for a member.
     *
     * @param member the member to write the getter for
     * @return the signature
     */
    protected String createGetterSignature(Member member) {
        return "public %s %s()".formatted(
                member.getJavaType(), MemberExtension.getterName(member));
    }

    /**
     * Creates the signature of the stream getter for a member.
     *
     * @param member the list member to write the stream getter for
     * @return the signature
     */
    protected String createStreamGetterSignature(Member member) {
        // The stream element is the list's base type, not the list type, so a list of Expr gives
        // Stream<Expr>.
        return "public Stream<%s> %s()".formatted(member.getType().getBaseType().asJavaType(),
                MemberExtension.streamGetterName(member));
    }

    /**
     * Gets the members of the symbol which are not defined in its first parent.
     *
     * @param <T>        the type of members to return
     * @param symbol     the symbol to gather the missing members from
     * @param getMembers the function to retrieve the members
     * @return the list of members not defined at the first parent
     */
    protected <T extends Member> List<T> getMembersNotInParent(
            Symbol symbol, Function<Symbol, Stream<T>> getMembers) {
        // Only the first parent is checked; members that come from any other parent are still
        // returned and implemented here. With no parents nothing is filtered out.
        var firstFatherMemberNames = symbol.getParents().isEmpty()
                ? Collections.<String>emptyList()
                : getMembers.apply(symbol.getParents().get(0)).map(Member::getName).toList();
        // Members are matched by name alone, so a member the first parent also declares is dropped
        // even if its type differs.
        var symbolMembers = getMembers.apply(symbol);
        return symbolMembers.filter(member -> !firstFatherMemberNames.contains(member.getName())).toList();
    }

    /**
     * Generates the attributes rules grouping them by phases.
     *
     * @param attributes the attributes to block in phases
     * @return a stream with the attribute rules
     */
    protected static Stream<String> attributesRules(Stream<Attribute> attributes) {
        // The rules are written into a string and split into lines so callers can prefix each
        // line, such as with a tab in a class comment.
        var stringWriter = new StringWriter();
        var printWriter = new PrintWriter(stringWriter);
        CodeBuilders.buildAttributesByPhase(
                attributes,
                (Phase phase) -> {
                    printWriter.println();
                    printWriter.println("PHASE " + phase.getName());
                },
                (AttributesDeclaration declaration) -> printWriter.println(declaration.getAbstractRule(false)),
                att -> {
                });
        // Closing flushes the PrintWriter into the StringWriter before its contents are read.
        printWriter.close();
        return stringWriter.toString().lines();
    }

    /**
     * Gets a stream with the rule of a symbol followed by those of its ancestors.
     *
     * @param symbol       the symbol to get the ancestors
     * @param declaredName true if declared names should be used instead of actual
     *                     name
     * @return the stream with ancestor definitions
     */
    protected static Stream<String> symbolHierarchy(Symbol symbol, boolean declaredName) {
        // The AST category is omitted from the ancestors unless it declares children of its own,
        // so an empty root adds no line.
        var astCategory = symbol.getGrammar().getASTCategory();
        var ancestorsDefinitions = symbol.ancestors()
                .filter(
                        category -> category != astCategory || astCategory.ownChildren().findAny().isPresent())
                .map(ancestor -> ancestor.getAbstractRule(declaredName));
        // The symbol's own rule always comes first, followed by its ancestors in the order
        // ancestors() gives them.
        return Stream.concat(Stream.of(symbol.getAbstractRule(declaredName)), ancestorsDefinitions);
    }

    /**
     * Gets the name of the parameter for a member in its setter.
     *
     * @param member the member to get the parameter name of
     * @return the parameter name
     */
    protected static String parameterName(Member member) {
        // The parameter is named exactly as the member, so it can clash with a local of the same
        // name in a generated setter body.
        return member.getName();
    }

    /**
     * Represents the information of the signature of a setter.
     */
    protected record SetterSignatureInfo(String signature, String parameterName) {
    }

    protected PackageMapper packager;
}

/*
 * Languages an element can be written in, each with a lowercase name.
 */
package pro.jit.core.element;

public enum ElementDevLang {

    JAVA("java"),

    PYTHON("python");


    private String lang;

    ElementDevLang(String lang) {
        this.lang = lang;
    }
}

/*
 * Turns YASS source, or an already compiled syntax tree, into English sentences, one for each
 * top-level statement, optionally with HTML markup. The text entry point compiles the code, stores
 * the HTML flag and walks the node chain through traverse. Traverse hands each statement node to
 * an explain_ method. Those methods call traverse again for nested bodies and call
 * explain_expression for conditions and values. Because as_html is read deep inside this
 * recursion, it has to be set before traverse runs. Statement types that traverse does not match
 * produce no sentence.
 */
package solnotra.zpe.core;

import solnotra.zpe.exceptions.CompileException;

import java.util.ArrayList;

import static solnotra.zpe.core.YASSByteCodes.*;

class YASSUnfold {

    /**
     * Set only by explain(String, boolean) and read by explain_expression and explain_assignment,
     * so it stays on this instance between calls.
     */
    private boolean as_html = false;
    ArrayList<String> explain(String code) throws CompileException {
        return explain(code, false);
    }
    
    ArrayList<String> explain(String code, boolean html) throws CompileException  {
        YASSCompiler c = new YASSCompiler();
        IAST result = c.compile(code);
        as_html = html;
        // Walking starts at the root's next node, so the root itself never yields a sentence.
        ArrayList<String> results = this.traverse(result.next);
        if(as_html) {
            // Line separators are swapped for <br> only after every sentence is built, so nested
            // text is covered too.
            results.replaceAll(s -> s.replace(System.lineSeparator(), "<br>"));
        }
                
        return results;
    }
    
    
    /**
     * Leaves as_html unchanged, so the output uses whatever mode the last text call on this
     * instance set, which is false on a new instance.
     */
    ArrayList<String> explain(IAST node) {
        return this.traverse(node);
    }
    
    
    private ArrayList<String> traverse(IAST node) {
        ArrayList<String> output = new ArrayList<>();
        IAST p = node;
        // Each matched node adds exactly one string, and any nested body is folded into that same
        // string rather than added as separate entries.
        while (p != null) {
            // Node types: 30 while, 21 if, 3 function call, 16 assignment, 12 function, 32 for, 33 for-to
            if (p.type == WHILE) {
                output.add(explain_while(p));
            } else if (p.type == IF) {
                output.add(explain_if(p));
            } else if (p.type == FUNCTION_CALL) {
                output.add("calls the function "+explain_function_call(p));
            } else if (p.type == ASSIGNMENT) {
                output.add(explain_assignment(p));
            }else if (p.type == FUNCTION) {
                output.add(explain_function(p));
            }else if (p.type == FOR) {
                output.add(explain_for(p));
            }else if (p.type == FOR_TO) {
                output.add(explain_for_to(p));
            }                    
            p = p.next;
        }
        return output;
    }
    
    /**
     * Example: ["a","b","c"] gives "a, b. The program then c". One element is returned as it is,
     * and an empty list gives "".
     */
    private String arrListToString(ArrayList<String> arr) {
        StringBuilder output = new StringBuilder();
        for(int i = 0; i < arr.size(); i++) {
            String str = arr.get(i);
            if(arr.size() > 1) {
                if(i + 1 >= arr.size()) {
                    output.append("The program then ").append(str);
                }
                else {
                    output.append(str);
                    if(!(i+2 >= arr.size())) {
                        output.append(", ");
                    }
                    else {
                        output.append(". ");
                    }
                }
            }
            else {
                output.append(str);
            }
        }
        return output.toString();
    }
    
    private String explain_expression(IAST node) {
        if (node == null) {
            return "";
        }

        // Unwrap a term node to the expression it holds
        if (node.type == TERM) {
            // A TERM node keeps its wrapped expression in value, not in left or middle.
            node = (IAST) node.value;
        }
        if (node.type == AND) {
            // AND and the arithmetic operators take their right operand from next, while the
            // comparisons take theirs from middle.
            return explain_expression(node.left) + " and " + explain_expression(node.next);
        }else if (node.type == LESS_THAN) {
            return explain_expression(node.left) + " is less than " + explain_expression(node.middle);
        } else if (node.type == GREATER_THAN) {
            return explain_expression(node.left) + " is greater than " + explain_expression(node.middle);
        } else if (node.type == LESS_THAN_OR_EQUAL) {
            return explain_expression(node.left) + " is less than or equal to " + explain_expression(node.middle);
        } else if (node.type == GREATER_THAN_OR_EQUAL) {
            return explain_expression(node.left) + " is greater than or equal to " + explain_expression(node.middle);
        } else if (node.type == VAR) {
            if(as_html)
                return "<em>"+node.id+"</em>";
            
            return node.id;
        } else if (node.type == STRING) {
            // String literals are the user's own text, so in HTML mode their markup is escaped.
            if(as_html)
                return "'"+node.value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")+"'";
            return "'"+node.value.toString()+"'";
        } else if (node.type == NUMBER) {
            return node.value.toString();
        } else if (node.type == BOOLEAN) {
            return node.value.toString();
        } else if (node.type == NULL) {
            return node.value.toString();
        } else if (node.type == LIST) {
            // Passing a null type adds no wording, so [1,2,3] becomes "[1, 2 and 3]".
            return "[" + explain_parameters((IAST) node.value, null) + "]";
        } else if (node.type == FUNCTION_CALL) {
            return "the result of the call to the " + explain_function_call(node) + " function";
        }else if (node.type == CONCATENATE) {
            return explain_concatenation(node);
        }else if(node.type == PLUS){
            return explain_expression(node.left) + " + " + explain_expression(node.next) ;
        }else if(node.type == MINUS){
            return explain_expression(node.left) + " - " + explain_expression(node.next) ;
        }else if(node.type == MULTIPLY){
            return explain_expression(node.left) + " \u00d7 " + explain_expression(node.next) ;
        }else if(node.type == BRACKET){
            return "(" + explain_expression((IAST)node.value) + ")" ;
        }else if(node.type == DIVIDE){
            return explain_expression(node.left) + " \u00f7 " + explain_expression(node.next) ;
        }
        // Node types not matched above give an empty string, so that part of the sentence is
        // silently missing.
        return "";
    }

    private String explain_typed_parameter(IAST node) {
        return node.left.id;
    }

    /**
     * A FORMAL_PARAMETERS or ACTUAL_PARAMETERS wrapper is skipped first. "actual" picks the call
     * wording and any other non-null type picks the definition wording. A null type, or no
     * parameters, returns the bare joined list, which is "" when the list is empty.
     */
    private String explain_parameters(IAST node, String type) {
        int count = 0;
        StringBuilder output = new StringBuilder();
        if (node != null && (node.type == FORMAL_PARAMETERS || node.type == ACTUAL_PARAMETERS)) {
            node = node.next;
        }

        IAST n = node;
        while (n != null) {
            count++;
            if (n.type == TYPED_PARAMETER) {
                output.append(explain_typed_parameter(n));
            } else {
                output.append(explain_expression((IAST) n.value));
            }
            
            if (n.next != null) {
                // n.next is the last element here, so " and " comes before it: a, b and c.
                if (n.next.next == null) {
                    output.append(" and ");
                }
                else {
                    output.append(", ");
                }
            }

            n = n.next;
        }
        if (type != null && count > 0) {
            if (type.equals("actual")) {
                return " with the actual parameters being passed in as [" + output + "]";
            } else {
                return " that defines formal parameters to it as [" + output + "]";
            }
        }
        return output.toString();
    }
    
    private String explain_for(IAST node) {
        String output = "";
        // The loop header sits two value links down; its left names the counter and its middle
        // gives the repeat count.
        IAST value = (IAST)((IAST)node.value).value;
        
        String times = explain_expression(value.middle);
        // The body is explained from node.left.next, so node.left itself produces no text.
        output += "loops incrementing " + value.left.id + " on each pass of the loop, the program then "+arrListToString(traverse(node.left.next))+", repeating this " + times + " times";
        return output;
    }
    
    private String explain_for_to(IAST node) {
        String output = "the program loops until the local for loop variable, ";
        // node.middle.left holds the initialiser: its middle is the loop variable and its value is
        // the start value.
        output += explain_expression(node.middle.left.middle) + ", which is initially set to ";
        output += explain_expression((IAST)node.middle.left.value) + ", becomes ";
        // The end value is read two value links down from the loop node.
        output += explain_expression((IAST)((IAST)node.value).value) + " repeating the following code: ";        
        output += arrListToString(traverse(node.left));
        output += ". ";
        return output;
    }
    
    private String explain_assignment(IAST node) {
        String var = node.middle.id;
        if(as_html)
            var = "<em>"+var+"</em>";
        // Example: x = 5 gives "assigns 5 to the x variable", with x wrapped in <em> in HTML mode.
        return "assigns " + explain_expression((IAST) node.value) + " to the " + var + " variable";
    }

    private String explain_function_call(IAST node) {
        // Example: a call print("hi") gives "'print' with the actual parameters being passed in as
        // ['hi']".
        return "'" + node.id + "'" + explain_parameters((IAST) node.value, "actual");
    }
    
    private String explain_concatenation(IAST node) {
        return "the result of concatenation between " + explain_expression(node.left) + " and " + explain_expression(node.next);
    }

    private String explain_while(IAST node) {
        // The condition is read from value and the loop body from left.
        return "while " + explain_expression((IAST) node.value) + " the program " + arrListToString(traverse(node.left)) + " and then repeats this until the original condition is met.";
    }

    private String explain_if(IAST node) {
        return "checks if " + explain_expression((IAST) node.value) + " and if it is the program " + arrListToString(traverse(node.left));
    }
    
    private String explain_function(IAST node) {
        // The formal parameter list is the next node of the value node, and the function body
        // starts at left.
        return "defines a new function called '" + node.id + "'" + explain_parameters(((IAST) node.value).next, "formal") + " that when called it: " + arrListToString(traverse(node.left)) + ". ";
    }
}

/*
 * Reads the file named by the first argument into a dom4j Document with SAXReader, wraps it in a
 * ProductExtractor, and prints one labelled line for each value pulled from the page. Each
 * ProductExtractor getter pairs one XPath with a lookup inherited from BaseExtractor, so main just
 * calls the getters in order and prints their results. An ExtractionException from any lookup ends
 * the run, since main declares throws Exception.
 */
import java.io.File;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

import com.cybevan.html.BaseExtractor;
import com.cybevan.html.ExtractionException;
import com.cybevan.html.XPathUtils;

/**
 * Reads the product page named by the first argument and prints the values taken from it.
 */
public class ProductExample {
    public static void main(String[] args) throws Exception {
        // SAXReader parses XML, so the page must be well-formed; with no argument, args[0] throws
        // before anything is printed.
        Document doc = new SAXReader().read(new File(args[0]));
        ProductExtractor product = new ProductExtractor(doc);
        System.out.println("Title: " + product.getTitle());
        System.out.println("Maker link: " + product.getMakerLink());
        System.out.println("Quantity: " + product.getQuantity());
        System.out.println("Price: " + product.getPrice());
        List<Node> features = product.getFeatures();
        // The test for getNodes expects null, not an empty list, when nothing matches, hence this
        // check.
        if (features != null) {
            for (Node feature : features) {
                System.out.println("Feature: " + XPathUtils.getTextFromNode(feature, true));
            }
        }
        System.out.println("Weight: " + product.getWeight());
        System.out.println("Discount: " + product.getDiscount());
    }

    /**
     * Knows where each value stands on the product page.
     */
    static class ProductExtractor extends BaseExtractor {
        ProductExtractor(Document doc) {
            super(doc);
        }

        String getTitle() throws ExtractionException {
            return getText("/html/head/title");
        }

        String getMakerLink() throws ExtractionException {
            return getHrefAttribute("//a[@id='maker']");
        }

        int getQuantity() throws ExtractionException {
            return getInteger("//span[@id='quantity']");
        }

        double getPrice() throws ExtractionException {
            return getDouble("//span[@id='price']");
        }

        List<Node> getFeatures() {
            return getNodes("//ul[@id='features']/li");
        }

        double getWeight() throws ExtractionException {
            return getDoubleFromString(getText("//p[@id='shipping']"), "weight: ");
        }

        String getDiscount() {
            return getText("//p[@id='discount']", "none");
        }
    }
}

/*
 * Singleton that loads a bundled TrueType font and builds plain and bold versions that fall back
 * to the JVM default logical font for missing glyphs, by chaining their internal Font2D objects
 * through the JDK's non-public font classes. derive hands out sized variants from that pair,
 * picking the variant by style. getFont returns a separate bold 30-point font built without the
 * fallback chain. If any step of loading fails, both fields end up as the same bold 30-point Arial
 * font.
 */
package com.dalvelia.renderer.font;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.font.TextAttribute;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.Map;

import sun.font.CompositeFont;
import sun.font.Font2DHandle;
import sun.font.FontAccess;
import sun.font.PhysicalFont;

public class FontProvider{
    protected static FontProvider instance=new FontProvider();
    protected Font font;
    protected Font fontMessage;
    
    public static FontProvider getInstance(){
        return instance;
    }
    
    protected FontProvider(){
        // Font.createFont yields a 1-point plain font, so f.getSize() is 1 and the default fonts
        // built as fallbacks are 1-point too.
        try(InputStream in=FontProvider.class.getResourceAsStream("arial.ttf")){
            Font f=Font.createFont(Font.TRUETYPE_FONT, in);
            Font fontPlain=createFallbackFont(f,Font.PLAIN,new Font(null,Font.PLAIN,f.getSize()));
            Font fontBold=createFallbackFont(f,Font.BOLD,new Font(null,Font.BOLD,f.getSize()));
            font=new FallbackFont(fontPlain, new Font[]{fontPlain,fontBold});
            fontMessage=f.deriveFont(Font.BOLD,30);
            // Registration runs last, so it is skipped when any earlier step throws.
            GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(f);
        }catch(Exception ex){
            ex.printStackTrace();
            // Both fields share this font here, so derive then uses the ordinary Font derive with
            // no variant picking.
            fontMessage=new Font("Arial", Font.BOLD, 30);
            font=fontMessage;
        }
    }

    public Font getFont() {
        return fontMessage;
    }

    public Font derive(int style, float size) {
        return font.deriveFont(style, size);
    }

    
    protected Font createFallbackFont(Font font,int style,Font fallback) throws Exception{
        font=font.deriveFont(style);
        // Without a PostScript name on either font the chain is not built and the styled font is
        // returned as is.
        if(fallback.getPSName()==null) return font;
        if(font.getPSName()==null) return font;
        
        // The casts expect the default logical font to be backed by a composite font and the
        // loaded one by a physical font; otherwise a ClassCastException reaches the constructor's
        // catch.
        CompositeFont compFb=(CompositeFont)(FontAccess.getFontAccess().getFont2D(fallback));
        PhysicalFont font2D=(PhysicalFont)(FontAccess.getFontAccess().getFont2D(font));
        
        // CompositeFont(PhysicalFont, CompositeFont) is not public
        Constructor<CompositeFont> constr=CompositeFont.class.getDeclaredConstructor(PhysicalFont.class,CompositeFont.class);
        constr.setAccessible(true);
        // The resulting composite tries the loaded font first and then the default font's
        // component fonts.
        CompositeFont comp=constr.newInstance(font2D, compFb);
        
        Font2DHandle handle=new Font2DHandle(comp);
        // Replacing the handle makes this Font instance render through the composite.
        FontAccess.getFontAccess().setFont2D(font, handle);
        return font;
    }

    
    
    public void dumpFont(Font font){
        System.out.println("picked: "+font.getFamily()+" "+font.getName()+" "+font.getPSName());
        Map<TextAttribute,?> attrs=font.getAttributes();
        Iterator<?> itr=attrs.entrySet().iterator();
        while(itr.hasNext()){
            Map.Entry<TextAttribute,?> entry=(Map.Entry<TextAttribute, ?>) itr.next();
            System.out.println(entry.getKey()+" "+entry.getValue());
        }
    }
}

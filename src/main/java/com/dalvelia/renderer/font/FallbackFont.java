/*
 * Font subclass that keeps a list of style variants and, on each style-changing derive, starts
 * from the variant whose style matches. The derived font is given the chosen variant's internal
 * Font2D through the JDK's internal font access. It is then wrapped again, so the variant list
 * travels with every derived font. Derives that keep the style (size, transform, attributes) start
 * from this font itself.
 */
package com.dalvelia.renderer.font;

import java.awt.Font;
import java.awt.geom.AffineTransform;
import java.text.AttributedCharacterIterator;
import java.util.Map;

import sun.font.Font2D;
import sun.font.Font2DHandle;
import sun.font.FontAccess;

public class FallbackFont extends Font{
    /**
     * Style variants to pick from; it must hold at least one font, since index 0 is the default
     * when no style matches.
     */
    protected Font[] fallback;
    
    protected FallbackFont(Font primary,Font[] fallback){
        super(primary);
        this.fallback=fallback;
    }
    
    @Override
    public Font deriveFont(int style,float size){
        Font found=pickStyle(style);
        Font derived=found.deriveFont(style,size);
        return create(found,derived);
    }
    
    @Override
    public Font deriveFont(int style,AffineTransform trans){
        Font found=pickStyle(style);
        Font derived=found.deriveFont(style,trans);
        return create(found,derived);
    }
    
    @Override
    public Font deriveFont(float size){
        Font derived=super.deriveFont(size);
        return create(this,derived);
    }
    
    @Override
    public Font deriveFont(AffineTransform trans){
        Font derived=super.deriveFont(trans);
        return create(this,derived);
    }
    
    @Override
    public Font deriveFont(int style){
        Font found=pickStyle(style);
        Font derived=found.deriveFont(style);
        return create(found,derived);
    }
    
    @Override
    public Font deriveFont(Map<? extends AttributedCharacterIterator.Attribute,?> attributes){
        Font derived=super.deriveFont(attributes);
        return create(this,derived);
    }
    
    /**
     * Returns the first variant whose style equals the request, else variant 0; e.g. with [plain,
     * bold], BOLD picks bold and ITALIC falls back to plain, which is then derived as italic.
     */
    private Font pickStyle(int style){
        Font found=null;
        for(int f=0;found==null && f<fallback.length;f++){
            if(style==fallback[f].getStyle()){
                found=fallback[f];
            }
        }
        if(found==null){
            found=fallback[0];
        }
        return found;
    }
    
    private Font create(Font found,Font derived){
        // Gives the derived font the same Font2D as the picked one, whatever size, style or
        // transform was applied, then wraps it with the same variant list.
        Font2D font2D=FontAccess.getFontAccess().getFont2D(found);
        FontAccess.getFontAccess().setFont2D(derived, new Font2DHandle(font2D));
        return new FallbackFont(derived,fallback);
    }
    
}
